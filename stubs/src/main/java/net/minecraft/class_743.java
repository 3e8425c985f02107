// Stand-in for Minecraft's class_743 (keyboard input): each tick turns the held movement keys into the movement the player tick uses.
package net.minecraft;

public class class_743 {
    private final class_315 options;
    private float forward, sideways;
    private boolean jumping, sneaking, sprinting;

    public class_743(class_315 options) {
        this.options = options;
    }

    public void method_3129() {
        forward = (options.field_1894.method_1434() ? 1 : 0) - (options.field_1881.method_1434() ? 1 : 0);
        sideways = (options.field_1913.method_1434() ? 1 : 0) - (options.field_1849.method_1434() ? 1 : 0);
        jumping = options.field_1903.method_1434();
        sneaking = options.field_1832.method_1434();
        sprinting = options.field_1867.method_1434();
    }

    public float forward() {
        return forward;
    }

    public float sideways() {
        return sideways;
    }

    public boolean jumping() {
        return jumping;
    }

    public boolean sneaking() {
        return sneaking;
    }

    public boolean sprinting() {
        return sprinting;
    }
}
