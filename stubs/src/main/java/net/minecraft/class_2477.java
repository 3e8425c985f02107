// Stand-in for Minecraft's class_2477 (Language): the current translation table; the default one holds the mods'
// assets/<ns>/lang/en_us.json entries.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class class_2477 {
    private static volatile class_2477 instance;

    /**
     * The default table here is built on first use from each namespace's lang/en_us.json, whereas
     * the game's default language is read from the vanilla English file.
     */
    public static class_2477 method_10517() {
        if (instance == null) {
            Map<String, String> table = new HashMap<>();
            new class_3304(class_3264.field_14188).listResources("lang", "/en_us.json").values().forEach(r -> {
                try (InputStream in = r.open()) {
                    method_29425(in, table::put);
                } catch (Exception ignored) {
                }
            });
            instance = new class_2477() {
                public String method_4679(String key, String fallback) {
                    return table.getOrDefault(key, fallback);
                }

                public boolean method_4678(String key) {
                    return table.containsKey(key);
                }
            };
        }
        return instance;
    }

    public static void method_29427(class_2477 language) {
        instance = language;
    }

    public static void method_29425(InputStream in, BiConsumer<String, String> out) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(e -> out.accept(e.getKey(), e.getValue().getAsString()));
    }

    public abstract String method_4679(String key, String fallback);

    public abstract boolean method_4678(String key);

    public boolean method_29428() {
        return false;
    }

    public class_5481 method_30934(class_5348 text) {
        return text::getString;
    }

    public String method_48307(String key) {
        return method_4679(key, key);
    }
}
