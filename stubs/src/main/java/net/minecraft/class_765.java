// Stand-in for Minecraft's class_765 (light texture): each frame reads gamma and works out the brightness it would upload.
package net.minecraft;

public class class_765 {
    private final class_310 field_4137;
    /** What the last update computed (printed by the console's screen line). */
    public double gamma;
    public float ambient;

    public class_765(class_757 renderer, class_310 client) {
        this.field_4137 = client;
    }

    public void method_3313(float tickDelta) {
        gamma = (Double) field_4137.field_1690.method_42473().method_41753();
        ambient = method_62226(0.0f, 0);
    }

    /** Brightness of a light level 0..15, lifted toward 1 by the ambient light. */
    public static float method_62226(float ambientLight, int lightLevel) {
        float f = lightLevel / 15.0f;
        float curve = f / (4.0f - 3.0f * f);
        return curve + (1.0f - curve) * ambientLight;
    }
}
