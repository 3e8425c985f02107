// Stand-in for Fabric Loader's ModMetadata: the fields of one mod's fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.Version;

public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        // A missing version reads as 0.0.0 here, whereas Fabric Loader rejects a fabric.mod.json
        // that lacks one.
        String v = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        return () -> v;
    }

    public String getName() {
        return json.has("name") ? json.get("name").getAsString() : getId();
    }

    public String getDescription() {
        return json.has("description") ? json.get("description").getAsString() : "";
    }

    public JsonObject getJson() {
        return json;
    }

    /** The strings (or objects' "value") listed under key in the object named group, e.g. entrypoints/main. */
    public List<String> getStrings(String group, String key) {
        JsonElement e = group == null ? json.get(key) : json.has(group) ? json.getAsJsonObject(group).get(key) : null;
        List<String> out = new ArrayList<>();
        if (e != null) for (JsonElement x : e.getAsJsonArray()) {
            out.add(x.isJsonObject() ? x.getAsJsonObject().get(x.getAsJsonObject().has("value") ? "value" : "config").getAsString() : x.getAsString());
        }
        return out;
    }
}
