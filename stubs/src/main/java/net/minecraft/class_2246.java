// Stand-in for Minecraft's class_2246 (blocks): the few vanilla blocks the stand-in world and console use.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = reg("air", settings().method_26250());
    public static final class_2248 field_10543 = reg("cave_air", settings().method_26250());
    public static final class_2248 field_10243 = reg("void_air", settings().method_26250());
    public static final class_2248 field_10340 = reg("stone", settings().method_9629(1.5f, 6.0f).method_29292());
    public static final class_2248 field_10566 = reg("dirt", settings().method_9632(0.5f));
    public static final class_2248 field_10219 = reg("grass_block", settings().method_9632(0.6f));
    public static final class_2248 field_9987 = reg("bedrock", settings().method_9629(-1.0f, 3600000.0f));
    /**
     * Every block here has a single state: in the game, water and lava are fluid blocks with
     * sixteen level states, oak logs have an axis and grass blocks a snowy flag.
     */
    public static final class_2248 field_10382 = reg("water", settings().method_9632(100.0f).method_9634());
    public static final class_2248 field_10164 = reg("lava", settings().method_9632(100.0f).method_9634());
    public static final class_2248 field_10431 = reg("oak_log", settings().method_9632(2.0f));
    public static final class_2248 field_10161 = reg("oak_planks", settings().method_9629(2.0f, 3.0f));
    public static final class_2248 field_9980 = reg("crafting_table", settings().method_9632(2.5f));

    private static class_4970.class_2251 settings() { return class_4970.class_2251.method_9637(); }

    private static class_2248 reg(String name, class_4970.class_2251 s) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(name));
        return class_2378.method_39197(class_7923.field_41175, key, new class_2248(s.method_63500(key)));
    }

    static { class_1802.bootstrap(); }

    static void bootstrap() {}
}
