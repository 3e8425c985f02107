// Stand-in for Minecraft's class_437 (screen): a title and the widgets added in init; draws the widgets' labels.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    /** The widgets in the order they were added (Fabric's Screens.getButtons hands out this list). */
    public final List<class_339> field_22791 = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Called by the client when the screen opens: sets size and client, then builds the widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        method_37067();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        field_22791.add(widget);
        return widget;
    }

    protected void method_37067() {
        field_22791.clear();
    }

    protected void method_48265(class_339 widget) {
        focused = widget;
    }

    /** The background: it blurs and darkens what the frame drew before it, so that text no longer reads. */
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        gfx.texts.replaceAll(t -> "(under the background) " + t);
    }

    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        for (class_339 w : new ArrayList<>(field_22791)) w.method_25394(gfx, mouseX, mouseY, partialTick);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {
    }
}
