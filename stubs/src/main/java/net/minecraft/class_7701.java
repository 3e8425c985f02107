// Stand-in for Minecraft's class_7701 (feature flags): the vanilla feature set.
package net.minecraft;

public final class class_7701 {
    public static final class_7701 field_40183 = new class_7701();
}
