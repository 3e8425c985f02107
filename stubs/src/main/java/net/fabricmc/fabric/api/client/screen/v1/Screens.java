// Stand-in for Fabric API's Screens: access to a screen's widget list.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    /** The screen's own widget list: what is added here is drawn and clickable. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.field_22791;
    }
}
