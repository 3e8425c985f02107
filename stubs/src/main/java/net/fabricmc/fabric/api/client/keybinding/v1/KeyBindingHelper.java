// Stand-in for Fabric API's KeyBindingHelper: adds mod key bindings to the client's options and reads their bound key.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    /** A binding made before the options exist is picked up when they are created (class_304.ALL); later ones are appended. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null && !Arrays.asList(client.field_1690.field_1839).contains(keyBinding)) {
            class_304[] keys = Arrays.copyOf(client.field_1690.field_1839, client.field_1690.field_1839.length + 1);
            keys[keys.length - 1] = keyBinding;
            client.field_1690.field_1839 = keys;
        }
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.field_1655;
    }
}
