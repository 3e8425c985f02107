// Stand-in for Minecraft's class_265 (voxel shape): only "full cube" or "empty", which is all the stand-in's blocks need.
package net.minecraft;

public final class class_265 {
    public static final class_265 FULL = new class_265(false), EMPTY = new class_265(true);
    private final boolean empty;

    private class_265(boolean empty) { this.empty = empty; }

    public boolean method_1110() { return empty; }
}
