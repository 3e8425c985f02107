// Stand-in for Minecraft's class_1299 (entity type): size and factory of an entity kind; registers player, zombie and cow.
package net.minecraft;

import java.util.function.BiFunction;

/**
 * Registers only player, zombie and cow, while Minecraft's entity type class registers every
 * vanilla entity kind.
 */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = reg("player", null, 0.6f, 1.8f);
    public static final class_1299<class_1642> field_6051 = reg("zombie", class_1642::new, 0.6f, 1.95f);
    public static final class_1299<class_1430> field_6085 = reg("cow", class_1430::new, 0.9f, 1.4f);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    public final float width, height;

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        this.factory = factory; this.width = width; this.height = height;
    }

    private static <T extends class_1297> class_1299<T> reg(String name, BiFunction<class_1299<T>, class_1937, T> f, float w, float h) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(name), new class_1299<>(f, w, h));
    }

    public T method_5883(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    static void bootstrap() {}
}
