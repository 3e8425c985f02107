// Stand-in for Minecraft's class_2487 (NBT compound): named values (numbers, strings, lists, compounds) with SNBT-like text.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10569(String key, int v) { values.put(key, v); }
    public void method_10582(String key, String v) { values.put(key, v); }
    /**
     * Stores any object, including a plain Java List, where Minecraft's compound only accepts NBT
     * elements.
     */
    public void method_10566(String key, Object v) { values.put(key, v); }

    private static String text(Object v) {
        if (v instanceof String s) return '"' + s.replace("\"", "\\\"") + '"';
        if (v instanceof List<?> l) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : l) b.append(b.length() > 1 ? "," : "").append(text(o));
            return b.append(']').toString();
        }
        return String.valueOf(v);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(text(v)));
        return b.append('}').toString();
    }
}
