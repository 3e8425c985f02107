package dev.aether.bridge.clientmods;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Name field and palette picker. Saving adds a waypoint at the player, or at the camera while
 * freecam is on.
 */
public final class WaypointAddScreen extends class_437 {
    private final class_437 parent;
    private class_342 nameBox;
    /**
     * Index into WAYPOINT_PALETTE. As a field it survives the re-runs of method_25426 that color
     * clicks trigger.
     */
    private int selectedColorIdx = 0;

    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;

    public WaypointAddScreen(class_437 parent) {
        super(class_2561.method_43470("Add Waypoint"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();

        boxW = 260;
        boxH = 148;
        boxX = (this.field_22789 - boxW) / 2;
        boxY = (this.field_22790 - boxH) / 2;

        // A colour click rebuilds the widgets, so the name typed so far is carried into the new field.
        String typedName = nameBox != null ? nameBox.method_1882() : "Base";
        nameBox = new class_342(this.field_22793, boxX + 14, boxY + 34, boxW - 28, 20, class_2561.method_43470("Waypoint Name"));
        nameBox.method_1880(32);
        nameBox.method_1852(typedName);
        method_37063(nameBox);
        method_48265(nameBox);

        int startX = boxX + 14;
        int colY = boxY + 72;
        for (int i = 0; i < AetherClientModules.WAYPOINT_PALETTE.length; i++) {
            int idx = i;
            // idx is captured per iteration. The selected button shows "*", and a click rebuilds
            // every widget to move the marker.
            method_37063(class_4185.method_46430(class_2561.method_43470(idx == selectedColorIdx ? "*" : ""), button -> {
                selectedColorIdx = idx;
                method_25426();
            }).method_46434(startX + i * 32, colY, 26, 20).method_46431());
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> this.field_22787.method_1507(parent))
                .method_46434(boxX + 14, boxY + boxH - 32, 80, 20)
                .method_46431());

        // Returns to the menu's waypoints tab only when opened from the menu. The keybind opens
        // this screen with a null parent, so saving then closes to the game.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save Waypoint").method_27695(class_124.field_1075, class_124.field_1067), button -> {
            int col = AetherClientModules.WAYPOINT_PALETTE[selectedColorIdx];
            AetherClientModules.addWaypointAtPlayer(this.field_22787, nameBox.method_1882(), col);
            if (parent instanceof AetherClientMenuScreen) {
                this.field_22787.method_1507(new AetherClientMenuScreen(AetherClientMenuScreen.Tab.WAYPOINTS));
            } else {
                this.field_22787.method_1507(null);
            }
        }).method_46434(boxX + boxW - 124, boxY + boxH - 32, 110, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        gfx.method_25294(0, 0, this.field_22789, this.field_22790, 0x8806080D);
        gfx.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xEE12151C);
        AetherClientHudRenderer.drawRainbowBar(gfx, boxX, boxY, boxW, 2);

        gfx.method_51433(this.field_22793, "New Waypoint", boxX + 14, boxY + 14, 0xFFECEEF2, true);
        gfx.method_51433(this.field_22793, "Color", boxX + 14, boxY + 60, 0xFF8B92A0, false);

        super.method_25394(gfx, mouseX, mouseY, partialTick);

        int startX = boxX + 14;
        int colY = boxY + 72;
        for (int i = 0; i < AetherClientModules.WAYPOINT_PALETTE.length; i++) {
            int cx = startX + i * 32;
            // Alpha is forced opaque. Swatches are drawn after super so they sit over the buttons.
            gfx.method_25294(cx + 3, colY + 3, cx + 23, colY + 17, AetherClientModules.WAYPOINT_PALETTE[i] | 0xFF000000);
            if (i == selectedColorIdx) {
                gfx.method_25294(cx + 10, colY + 8, cx + 16, colY + 12, 0xFF0A0C10);
            }
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
