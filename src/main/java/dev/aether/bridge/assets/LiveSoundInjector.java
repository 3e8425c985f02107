package dev.aether.bridge.assets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.bridge.mixin.SoundManagerAccessor;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1111;
import net.minecraft.class_1146;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5862;

/**
 * Live sound event injector.
 *
 * <p>Parses sounds.json from a mod's resources and injects sound events directly
 * into SoundManager's registry through an accessor, targeting the mod's namespace.</p>
 */
public final class LiveSoundInjector {

    /** Tracks which sound locations were injected for each mod (for rollback). */
    private static final Map<String, Set<class_2960>> MOD_SOUNDS = new ConcurrentHashMap<>();
    /** Registry entries that an injected event replaced, put back when the event is removed. */
    private static final Map<class_2960, class_1146> REPLACED_SOUNDS = new ConcurrentHashMap<>();

    private LiveSoundInjector() {}

    /**
     * Injects new sound events defined in the mod jar's sounds.json into the live
     * SoundManager registry.
     *
     * <p>Existing entries are kept; events previously injected for this mod are removed
     * first, then this mod's sounds.json entries are added. Returns the number of
     * registered events.</p>
     */
    public static int injectModSounds(class_310 client, String modId,
                                       Map<String, byte[]> modResources) {
        byte[] soundsJsonBytes = modResources.get("assets/" + modId + "/sounds.json");
        if (soundsJsonBytes == null) return 0;

        Map<class_2960, class_1146> soundRegistry = ((SoundManagerAccessor) client.method_1483()).aether$getRegistry();

        // This mod's earlier events are removed before sounds.json is parsed, so a file that fails
        // to parse leaves the mod with none of its events registered.
        // Remove previously injected events from this mod (rollback)
        unloadModSounds(client, modId);

        // Parse sounds.json
        JsonObject root = JsonParser.parseString(
                new String(soundsJsonBytes, StandardCharsets.UTF_8)).getAsJsonObject();

        // One event per top-level key. The returned count includes events that end up with no
        // sounds.
        Set<class_2960> registeredIds = ConcurrentHashMap.newKeySet();
        // Tracked before parsing, so events put in before a failing entry are still removed on the
        // next unload. Only ids recorded here are removed then.
        MOD_SOUNDS.put(modId, registeredIds);
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String eventName = entry.getKey();
            // Event ids always take modId as namespace: key "hit" in mod "foo" gives
            // method_60655("foo", "hit").
            class_2960 eventId = class_2960.method_60655(modId, eventName);
            JsonObject def = entry.getValue().getAsJsonObject();

            String subtitle = def.has("subtitle") ? def.get("subtitle").getAsString() : null;
            class_1146 weighed = new class_1146(eventId, subtitle);

            // An event with a missing or non-array "sounds" is still registered, with no sound
            // entries.
            JsonArray soundsArr = def.has("sounds") && def.get("sounds").isJsonArray()
                    ? def.getAsJsonArray("sounds") : null;
            if (soundsArr != null) {
                for (JsonElement sEl : soundsArr) {
                    class_1111 sound = parseSoundEntry(modId, sEl);
                    if (sound != null) {
                        weighed.method_4885(sound);
                    }
                }
            }

            // An id already in the registry is overwritten; removing it later brings the earlier
            // entry back.
            class_1146 earlier = soundRegistry.put(eventId, weighed);
            if (earlier != null) REPLACED_SOUNDS.put(eventId, earlier);
            registeredIds.add(eventId);
        }

        return registeredIds.size();
    }

    /**
     * Removes previously injected sound events from the live SoundManager registry.
     * Non-destructive: only removes entries created by this mod.
     */
    public static void unloadModSounds(class_310 client, String modId) {
        Set<class_2960> prev = MOD_SOUNDS.remove(modId);
        // With no client or no sound manager, the tracking set is still dropped, so those ids are
        // not removed by a later call.
        if (prev != null && client != null && client.method_1483() != null) {
            Map<class_2960, class_1146> soundRegistry =
                    ((SoundManagerAccessor) client.method_1483()).aether$getRegistry();
            for (class_2960 id : prev) {
                class_1146 earlier = REPLACED_SOUNDS.remove(id);
                if (earlier != null) soundRegistry.put(id, earlier);
                else soundRegistry.remove(id);
            }
        }
    }

    // ─────────────────── Entry Parsing ───────────────────

    private static class_1111 parseSoundEntry(String modId, JsonElement el) {
        String rawName;
        // Defaults for a bare string entry or an omitted field: volume 1, pitch 1, weight 1, not
        // streamed, attenuation 16.
        float volume = 1.0f;
        float pitch = 1.0f;
        int weight = 1;
        boolean stream = false;
        int attenuation = 16;

        if (el.isJsonPrimitive()) {
            rawName = el.getAsString();
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            rawName = o.get("name").getAsString();
            if (o.has("volume")) volume = o.get("volume").getAsFloat();
            if (o.has("pitch")) pitch = o.get("pitch").getAsFloat();
            if (o.has("weight")) weight = o.get("weight").getAsInt();
            if (o.has("stream")) stream = o.get("stream").getAsBoolean();
            if (o.has("attenuation_distance")) attenuation = o.get("attenuation_distance").getAsInt();
        } else {
            // Arrays and JSON null give no sound, and the caller skips them.
            return null;
        }

        class_2960 soundLoc;
        // A name with a colon keeps its own namespace. Without one it takes modId: "step" in mod
        // "foo" gives method_60655("foo", "step").
        if (rawName.contains(":")) {
            soundLoc = class_2960.method_12829(rawName);
        } else {
            soundLoc = class_2960.method_60655(modId, rawName);
        }

        // Any name that produced no location is dropped.
        if (soundLoc == null) return null;

        return new class_1111(
                soundLoc,
                class_5862.method_33908(volume),
                class_5862.method_33908(pitch),
                weight,
                class_1111.class_1112.field_5474,
                stream,
                false,
                attenuation
        );
    }
}
