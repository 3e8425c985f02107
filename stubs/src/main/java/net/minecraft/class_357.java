// Stand-in for Minecraft's class_357 (slider): a 0..1 value; setting it updates the label and applies the value.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int w, int h, class_2561 message, double value) {
        super(x, y, w, h, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** The console's slide. */
    public void slide(double value) {
        double v = Math.max(0.0, Math.min(1.0, value));
        if (v == field_22753) return;
        field_22753 = v;
        method_25344();
        method_25346();
    }
}
