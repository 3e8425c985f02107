// Stand-in for Minecraft's class_10156 (shader manager, the type of class_310.method_62887()): loads post chains from
// assets/<ns>/post_effect/<path>.json, checking that every pass reads and writes a declared or external target.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_10156 {
    private final Map<class_2960, class_279> chains = new HashMap<>();

    public class_279 method_62941(class_2960 id, Set<class_2960> externalTargets) {
        class_279 cached = chains.get(id);
        if (cached != null) return cached;
        class_2960 file = class_2960.method_60655(id.method_12836(), "post_effect/" + id.method_12832() + ".json");
        Optional<class_3298> res = class_310.method_1551().resourceManager.method_14486(file);
        if (res.isEmpty()) return null;
        JsonObject json;
        try (InputStream in = res.get().open()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // This stub throws on an unreadable file or an unknown target, while Minecraft's
            // shader loader logs the failure and returns null.
            throw new IllegalStateException("Could not read post effect " + id, e);
        }
        Set<class_2960> targets = new HashSet<>(externalTargets);
        if (json.has("targets")) json.getAsJsonObject("targets").keySet().forEach(t -> targets.add(class_2960.method_12829(t)));
        int passes = 0;
        for (JsonElement p : json.getAsJsonArray("passes")) {
            JsonObject pass = p.getAsJsonObject();
            Set<class_2960> used = new HashSet<>(Set.of(class_2960.method_12829(pass.get("output").getAsString())));
            for (JsonElement in : pass.getAsJsonArray("inputs")) used.add(class_2960.method_12829(in.getAsJsonObject().get("target").getAsString()));
            if (!targets.containsAll(used)) throw new IllegalStateException("Post effect " + id + " uses an unknown target");
            passes++;
        }
        class_279 chain = new class_279(id, passes);
        chains.put(id, chain);
        return chain;
    }
}
