// Stand-in for Minecraft's class_2852 (serialized chunk): a chunk's sections as block-id palettes, written to NBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class class_2852 {
    private final class_2487 nbt;

    private class_2852(class_2487 nbt) { this.nbt = nbt; }

    public static class_2852 method_61793(class_3218 world, class_2818 chunk) {
        class_2487 root = new class_2487();
        root.method_10569("xPos", chunk.chunkX);
        root.method_10569("zPos", chunk.chunkZ);
        root.method_10582("Status", "minecraft:full");
        List<Object> sections = new ArrayList<>();
        for (int sy = -4; sy < 20; sy++) {
            Set<String> palette = new LinkedHashSet<>();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y < 16; y++) {
                class_2680 s = world.store.get(chunk.chunkX * 16 + x, sy * 16 + y, chunk.chunkZ * 16 + z);
                palette.add(class_7923.field_41175.method_10221(s.method_26204()).toString());
            }
            if (palette.size() == 1 && palette.contains("minecraft:air")) continue;
            class_2487 sec = new class_2487();
            sec.method_10569("Y", sy);
            // Each section keeps only its palette, with no packed block indices, biomes or light
            // as Minecraft's serialized chunk writes.
            sec.method_10566("palette", new ArrayList<>(palette));
            sections.add(sec);
        }
        root.method_10566("sections", sections);
        return new class_2852(root);
    }

    public class_2487 method_12410() { return nbt; }
}
