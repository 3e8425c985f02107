// Stand-in for Minecraft's class_304 (key binding): a named binding with a bound key, a held flag and a press count.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    /** Every binding made so far, by translation key (the console's key names). */
    public static final Map<String, class_304> ALL = new LinkedHashMap<>();

    private final String translationKey;
    public class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.field_1655 = type.method_1447(code);
        ALL.put(translationKey, this);
    }

    /** Consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean down) {
        pressed = down;
    }

    /** A physical press: held down and one press queued. */
    public void press() {
        pressed = true;
        timesPressed++;
    }

    public void method_1422(class_3675.class_306 key) {
        field_1655 = key;
    }

    /** The bound key as the options file saves it. */
    public String method_1428() {
        return field_1655.method_1441();
    }

    public String method_1431() {
        return translationKey;
    }

    /** Rebuilds the key lookup; the stand-in looks bindings up by name, so there is nothing to rebuild. */
    public static void method_1426() {
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
