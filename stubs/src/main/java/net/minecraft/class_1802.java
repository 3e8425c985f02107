// Stand-in for Minecraft's class_1802 (items): the few vanilla items the stand-in world, console and recipes use.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = block(class_2246.field_10124);
    public static final class_1792 field_20391 = block(class_2246.field_10340);
    public static final class_1792 field_8831 = block(class_2246.field_10566);
    public static final class_1792 field_8270 = block(class_2246.field_10219);
    public static final class_1792 field_8542 = block(class_2246.field_9987);
    public static final class_1792 field_8583 = block(class_2246.field_10431);
    public static final class_1792 field_8118 = block(class_2246.field_10161);
    public static final class_1792 field_8465 = block(class_2246.field_9980);
    public static final class_1792 field_8600 = reg("stick", new class_1792(settings("stick")));
    /**
     * This speed applies to every block whose state needs a tool, unlike the game, where an iron
     * pickaxe's speed counts only on blocks a pickaxe mines.
     */
    public static final class_1792 field_8403 = reg("iron_pickaxe", new class_1792(settings("iron_pickaxe").method_7895(250).tool(6.0f, 4.0f)));

    private static class_1792.class_1793 settings(String name) {
        return new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(name)));
    }

    private static class_1792 block(class_2248 b) {
        String name = class_7923.field_41175.method_10221(b).method_12832();
        return reg(name, new class_1747(b, settings(name).method_63685()));
    }

    private static class_1792 reg(String name, class_1792 item) { return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item); }

    static void bootstrap() {}
}
