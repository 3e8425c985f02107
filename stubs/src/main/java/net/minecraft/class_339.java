// Stand-in for Minecraft's class_339 (clickable widget): position, size, label, tooltip and an active flag.
package net.minecraft;

public abstract class class_339 {
    public int x, y;
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
    }

    /** The console's click; widgets that react override it. */
    public void click() {
    }

    /** The label the console lists for this widget. */
    public String label() {
        return message.getString();
    }

    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        gfx.method_51433(class_310.method_1551().field_1772, label(), x, y, 0xFFFFFFFF, true);
    }
}
