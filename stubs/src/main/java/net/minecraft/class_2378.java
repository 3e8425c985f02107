// Stand-in for Minecraft's class_2378 (registry): ids, raw ids and keys of registered values, in registration order.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> byRaw = new ArrayList<>();

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        return registry.add(key.method_29177(), value);
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { return registry.add(id, value); }

    /** Adds a value; a block's states get their state ids here. */
    public synchronized <V extends T> V add(class_2960 id, V value) {
        // A hot-reloaded mod registers its id again: the new value takes the old one's place and raw id.
        T old = byId.put(id, value);
        if (old != null) ids.remove(old);
        ids.put(value, id);
        if (old != null) byRaw.set(byRaw.indexOf(old), value);
        else byRaw.add(value);
        if (value instanceof class_2248 b) for (class_2680 s : b.method_9595().method_11662()) class_2248.field_10651.add(s);
        return value;
    }

    public class_2960 method_10221(T value) { return ids.get(value); }
    public T method_63535(class_2960 id) { return byId.get(id); }
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    public int method_10206(T value) { return byRaw.indexOf(value); }
    public int method_10204() { return byRaw.size(); }
    public Set<class_2960> method_10235() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byRaw.iterator(); }
}
