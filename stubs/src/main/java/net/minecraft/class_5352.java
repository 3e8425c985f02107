// Stand-in for Minecraft's class_5352 (PackSource): where a pack comes from.
package net.minecraft;

public class class_5352 {
    public static final class_5352 field_25348 = new class_5352();
}
