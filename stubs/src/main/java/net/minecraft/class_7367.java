// Stand-in for Minecraft's class_7367 (IoSupplier): a supplier that may throw IOException, used to open resources.
package net.minecraft;

import java.io.IOException;

@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
