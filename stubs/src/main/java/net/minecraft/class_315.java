// Stand-in for Minecraft's class_315 (game options): the movement key bindings, gamma, FOV and a few flags; saves the key bindings to options.txt.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));
    public boolean field_1837 = true;
    public boolean field_41785 = true;
    public boolean field_1842 = false;
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1867 = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1671, 0, MOVEMENT);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1671, 1, MOVEMENT);
    /** All bindings, vanilla and those mods made before the options were created. */
    public class_304[] field_1839 = class_304.ALL.values().toArray(new class_304[0]);
    private final class_7172<Double> gamma = new class_7172<>("gamma", 0.5D);
    private final class_7172<Integer> fov = new class_7172<>("fov", 70);

    private static class_304 key(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, MOVEMENT);
    }

    /** Saves the options: one line key_<name>:<saved key> a binding, in the game folder's options.txt. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        for (class_304 k : field_1839) lines.add("key_" + k.method_1431() + ":" + k.method_1428());
        try {
            Files.write(FabricLoader.getInstance().getGameDir().resolve("options.txt"), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }
}
