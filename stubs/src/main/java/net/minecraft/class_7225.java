// Stand-in for Minecraft's class_7225 (registry wrapper); only its nested lookup type class_7874 is named.
package net.minecraft;

public interface class_7225 {
    /** Stand-in for class_7225.class_7874: the registries a world's dimensions are built from. */
    interface class_7874 {
    }
}
