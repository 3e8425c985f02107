// Stand-in for Minecraft's class_3298 (Resource): a resource found in a pack, opened through its supplier.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final class_3262 source;
    private final class_7367<InputStream> supplier;

    public class_3298(class_3262 source, class_7367<InputStream> supplier) {
        this.source = source;
        this.supplier = supplier;
    }

    /** The pack that served it; null for the mods' own class-path assets. */
    public class_3262 source() {
        return source;
    }

    public InputStream open() throws IOException {
        return supplier.get();
    }
}
