// Stand-in for Minecraft's class_1703 (screen handler): a container with its sync id.
package net.minecraft;

public abstract class class_1703 {
    public final int field_7763;

    protected class_1703(int syncId) { field_7763 = syncId; }
}
