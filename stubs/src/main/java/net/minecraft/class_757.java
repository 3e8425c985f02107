// Stand-in for Minecraft's class_757 (game renderer): one frame = light update, camera setup and FOV (the world pass), then HUD and screen (background, then the screen's own drawing).
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_757 {
    private final class_310 field_4015;
    private final class_9920 field_53066 = new class_9920();
    private final class_4184 field_18765 = new class_4184();
    private final class_765 field_4026;
    /** The FOV the last world pass was drawn with. */
    public float lastFov;

    public class_757(class_310 client) {
        this.field_4015 = client;
        this.field_4026 = new class_765(this, client);
    }

    public class_4184 method_19418() {
        return field_18765;
    }

    public class_765 method_22974() {
        return field_4026;
    }

    public void method_3192(class_9779 tickCounter, boolean renderLevel) {
        class_332 gfx = new class_332();
        if (renderLevel && field_4015.field_1687 != null && field_4015.field_1724 != null) {
            method_3188(tickCounter);
            if (!field_4015.field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(gfx, tickCounter);
        }
        class_437 screen = field_4015.field_1755;
        if (screen != null) {
            ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, gfx, 0, 0, tickCounter.method_60637(false));
            screen.method_25420(gfx, 0, 0, tickCounter.method_60637(false));
            screen.method_25394(gfx, 0, 0, tickCounter.method_60637(false));
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, gfx, 0, 0, tickCounter.method_60637(false));
        }
        field_4015.lastFrame = gfx;
    }

    /** The world pass: lights, camera and projection; nothing is drawn. */
    public void method_3188(class_9779 tickCounter) {
        float delta = tickCounter.method_60637(false);
        field_4026.method_3313(delta);
        field_18765.method_19321(field_4015.field_1687, field_4015.field_1724, false, false, delta);
        lastFov = method_3196(field_18765, delta, true);
    }

    private float method_3196(class_4184 camera, float tickDelta, boolean useFovSetting) {
        return useFovSetting ? field_4015.field_1690.method_41808().method_41753().floatValue() : 70.0f;
    }
}
