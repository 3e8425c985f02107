// Stand-in for Minecraft's class_7923 (built-in registries): blocks, items, entity types and sound events with the vanilla entries.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        class_2246.bootstrap(); // its static init ends with the items
        class_1299.bootstrap();
    }
}
