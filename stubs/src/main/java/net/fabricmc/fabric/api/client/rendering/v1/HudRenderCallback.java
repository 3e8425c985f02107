// Stand-in for Fabric API's HudRenderCallback: HUD drawing hook, fired by the stand-in client's frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (g, d) -> ls.forEach(l -> l.onHudRender(g, d)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
