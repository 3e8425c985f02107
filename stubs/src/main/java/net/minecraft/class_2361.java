// Stand-in for Minecraft's class_2361 (id list): values numbered in the order they were added (block state ids).
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class class_2361<T> implements Iterable<T> {
    private final List<T> list = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public synchronized void add(T value) {
        if (ids.putIfAbsent(value, list.size()) == null) list.add(value);
    }

    public int method_10206(T value) { return ids.getOrDefault(value, -1); }
    public int method_10204() { return list.size(); }
    @Override public Iterator<T> iterator() { return list.iterator(); }
}
