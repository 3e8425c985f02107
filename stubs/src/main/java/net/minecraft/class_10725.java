// Stand-in for Minecraft's class_10725 (atlas ids): the ids of the block and item atlases.
package net.minecraft;

public final class class_10725 {
    public static final class_2960 field_56382 = class_2960.method_60656("textures/atlas/blocks.png");
    public static final class_2960 field_64477 = class_2960.method_60656("textures/atlas/items.png");
}
