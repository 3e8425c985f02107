// Stand-in for Minecraft's class_3675 (input util): physical keys by type and code, and the unknown key.
package net.minecraft;

public class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    public enum class_307 {
        field_1668, field_1671, field_1672;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    public record class_306(class_307 type, int code) {
        /** The key's saved name: key.keyboard.<code>, key.mouse.<code>, or key.keyboard.unknown. */
        public String method_1441() {
            return code < 0 ? "key.keyboard.unknown" : (type == class_307.field_1672 ? "key.mouse." : "key.keyboard.") + code;
        }
    }
}
