// Stand-in for Fabric API's ScreenEvents: before/after screen init and per-screen before- and after-render hooks, fired by the stand-in client.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(ls -> (c, s, w, h) -> ls.forEach(l -> l.beforeInit(c, s, w, h)));
    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (c, s, w, h) -> ls.forEach(l -> l.afterInit(c, s, w, h)));
    private static final Map<class_437, Event<BeforeRender>> BEFORE_RENDER = new WeakHashMap<>();
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /** The screen's own before-render event; it lives as long as the screen. */
    public static synchronized Event<BeforeRender> beforeRender(class_437 screen) {
        return BEFORE_RENDER.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, g, x, y, d) -> ls.forEach(l -> l.beforeRender(sc, g, x, y, d))));
    }

    /** The screen's own after-render event; it lives as long as the screen. */
    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, g, x, y, d) -> ls.forEach(l -> l.afterRender(sc, g, x, y, d))));
    }

    public interface BeforeInit {
        void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface BeforeRender {
        void beforeRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
