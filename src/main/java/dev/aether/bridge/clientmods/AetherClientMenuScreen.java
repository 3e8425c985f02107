/*
 * Builds a full-screen tabbed menu for toggling Aether client modules, tuning exposure and neon
 * level, and managing waypoints for the current world. Every click changes state through
 * AetherClientModules and then calls method_25426 again, which clears and rebuilds all widgets so
 * their labels reflect the new state. currentTab and the panel bounds are the only state kept
 * between rebuilds. Each build method has a matching render method that draws card backgrounds,
 * using the same coordinates, behind that tab's widgets.
 */
package dev.aether.bridge.clientmods;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Full-screen Aether Client Mods menu with tabbed layout.
 */
public final class AetherClientMenuScreen extends class_437 {

    /**
     * Selects which build and render pair runs; any value other than MODS or EXPOSURE falls
     * through to the waypoints branch.
     */
    public enum Tab { MODS, EXPOSURE, WAYPOINTS }

    /**
     * Survives each rebuild, so the tab buttons and module toggles keep the user on the same tab.
     */
    private Tab currentTab;
    /**
     * Set in method_25426 and read by every build and render method; render relies on init having
     * run first.
     */
    private int panelX, panelY, panelW, panelH;

    public AetherClientMenuScreen(Tab initialTab) {
        super(class_2561.method_43470("Aether Client Mods"));
        // A null tab falls back to MODS so the tab dispatch always has a defined value.
        this.currentTab = initialTab != null ? initialTab : Tab.MODS;
    }

    @Override
    protected void method_25426() {
        // Widgets are cleared first because every button handler calls this method again; without
        // the clear, buttons would stack on each refresh.
        method_37067();
        // Panel is capped at 460x310 with at least 14px margin per side, e.g. a 400x240 window
        // gives panelW 372, panelH 212, panelX 14, panelY 14.
        panelW = Math.min(460, this.field_22789 - 28);
        panelH = Math.min(310, this.field_22790 - 28);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        int tabY = panelY + 12;
        // The current tab's label gets the highlight format and the others get the dimmed one;
        // clicking sets the tab and rebuilds.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Essential Mods").method_27692(currentTab == Tab.MODS ? class_124.field_1075 : class_124.field_1080),
                b -> { currentTab = Tab.MODS; method_25426(); }
        ).method_46434(panelX + 12, tabY, 96, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Exposure").method_27692(currentTab == Tab.EXPOSURE ? class_124.field_1075 : class_124.field_1080),
                b -> { currentTab = Tab.EXPOSURE; method_25426(); }
        ).method_46434(panelX + 114, tabY, 72, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Waypoints").method_27692(currentTab == Tab.WAYPOINTS ? class_124.field_1075 : class_124.field_1080),
                b -> { currentTab = Tab.WAYPOINTS; method_25426(); }
        ).method_46434(panelX + 192, tabY, 76, 20).method_46431());

        // Opens the external mod list through reflection rather than switching tabs.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Installed Mods"),
                b -> openModMenuScreen()
        ).method_46434(panelX + 274, tabY, 92, 20).method_46431());

        // Anchored to the panel's right edge, 12px in, so it moves with panelW rather than sitting
        // at a fixed offset.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                b -> method_25419()
        ).method_46434(panelX + panelW - 58, tabY, 46, 20).method_46431());

        if (currentTab == Tab.MODS) {
            buildModsGrid();
        } else if (currentTab == Tab.EXPOSURE) {
            buildExposureTab();
        } else {
            buildWaypointsList();
        }
    }

    /**
     * Each tile captures its enabled flag when built, so every toggle handler reruns method_25426
     * to refresh the ON/OFF label.
     */
    private void buildModsGrid() {
        var cfg = AetherClientModules.getConfig();
        var mc = this.field_22787;

        List<ModTile> tiles = List.of(
                new ModTile("Waypoints", "Press B to add", cfg.waypointsEnabled, () -> {
                    // Flips the persisted flag and saves right away; most tiles follow this same
                    // pattern.
                    cfg.waypointsEnabled = !cfg.waypointsEnabled;
                    AetherClientModules.saveConfig();
                }),

                new ModTile("Freecam", "Press F4 to fly", AetherClientModules.isFreecamActive(), () -> AetherClientModules.toggleFreecam(mc)),

                new ModTile("Fullbright", "Max cave lighting", cfg.fullbrightEnabled, () -> {
                    // Fullbright also needs applyFullbrightState so lighting changes immediately
                    // rather than on the next config read.
                    cfg.fullbrightEnabled = !cfg.fullbrightEnabled;
                    AetherClientModules.applyFullbrightState(mc);
                    AetherClientModules.saveConfig();
                }),

                new ModTile("Zoom", "Hold C to zoom", cfg.zoomEnabled, () -> {
                    cfg.zoomEnabled = !cfg.zoomEnabled;
                    AetherClientModules.saveConfig();
                }),

                new ModTile("FPS & Coords", "Top-left HUD", cfg.hudEnabled, () -> {
                    cfg.hudEnabled = !cfg.hudEnabled;
                    AetherClientModules.saveConfig();
                }),

                new ModTile("Toggle Sprint", "Auto-sprint forward", cfg.toggleSprintEnabled, () -> {
                    cfg.toggleSprintEnabled = !cfg.toggleSprintEnabled;
                    AetherClientModules.saveConfig();
                }),

                new ModTile("Keystrokes", "WASD + Space HUD", cfg.keystrokesEnabled, () -> {
                    cfg.keystrokesEnabled = !cfg.keystrokesEnabled;
                    AetherClientModules.saveConfig();
                }),

                new ModTile("Armor HUD", "Durability display", cfg.armorHudEnabled, () -> {
                    cfg.armorHudEnabled = !cfg.armorHudEnabled;
                    AetherClientModules.saveConfig();
                })
        );

        int colGap = 10;
        int rowGap = 10;
        // Two columns fill the panel minus 12px side padding and one gap, e.g. panelW 460 gives
        // cardW (460-24-10)/2 = 213.
        int cardW = (panelW - 24 - colGap) / 2;
        int cardH = 52;
        int startX = panelX + 12;
        int startY = panelY + 46;

        // Tile order must match the meta table in renderModCardBackgrounds, since both place index
        // i in the same grid cell. For example, i=5 gives col 1 and row 2, so cx = startX+223 and
        // cy = startY+124 when cardW is 213.
        for (int i = 0; i < tiles.size(); i++) {
            ModTile tile = tiles.get(i);
            int col = i % 2;
            int row = i / 2;
            int cx = startX + col * (cardW + colGap);
            int cy = startY + row * (cardH + rowGap);

            class_2561 btnLabel = tile.enabled()
                    ? class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)
                    : class_2561.method_43470("OFF").method_27692(class_124.field_1061);

            // Only the toggle button is a widget; it sits 52px in from the card's right edge and
            // 16px down, beside the text drawn by the render pass.
            method_37063(class_4185.method_46430(btnLabel, b -> {
                tile.onToggle().run();
                method_25426();
            }).method_46434(cx + cardW - 52, cy + 16, 44, 20).method_46431());
        }
    }

    /**
     * Widget rows here line up with the three cards drawn by renderExposureTab: slider and presets
     * in the first, neon buttons in the second, actions in the third.
     */
    private void buildExposureTab() {
        var cfg = AetherClientModules.getConfig();
        var mc = this.field_22787;
        int startX = panelX + 20;
        int contentW = panelW - 40;

        // Exposure slider
        double initialNormalized = (AetherClientModules.clampExposure(cfg.exposure) + 1.0f) / 2.0;
        // Exposure is clamped to -1..1 and mapped to slider position 0..1, e.g. -0.5 becomes 0.25.
        method_37063(new ExposureSlider(startX, panelY + 78, contentW, 20, initialNormalized, mc));

        // Preset row
        int presetY = panelY + 106;
        // Values and labels are parallel arrays and must stay the same length.
        float[] presets = {-0.75f, -0.35f, 0.0f, 0.5f, 1.0f};
        String[] presetLabels = {"Dark (-0.75)", "Moody (-0.35)", "Normal (0.0)", "Bright (+0.5)", "Max (+1.0)"};
        int gap = 6;
        // Five buttons share the width minus four 6px gaps, e.g. contentW 420 gives (420-24)/5 =
        // 79 per button.
        int btnW = (contentW - gap * (presets.length - 1)) / presets.length;
        for (int i = 0; i < presets.length; i++) {
            float val = presets[i];
            // A 0.02 tolerance lets a slider-set value still mark its preset, e.g. exposure 0.49
            // selects the +0.5 button.
            boolean selected = Math.abs(cfg.exposure - val) < 0.02f;
            method_37063(class_4185.method_46430(
                    class_2561.method_43470(presetLabels[i]).method_27692(selected ? class_124.field_1075 : class_124.field_1080),
                    b -> {
                        // The rebuild recreates the slider at the new value and re-marks the
                        // selected preset.
                        AetherClientModules.setExposure(mc, val);
                        method_25426();
                    }
            ).method_46434(startX + i * (btnW + gap), presetY, btnW, 20).method_46431());
        }

        // Neon row
        int neonY = panelY + 174;
        String[] neonLabels = AetherClientModules.NEON_LABELS;
        // Button count and width follow NEON_LABELS, and each button's index is the neon level it
        // sets.
        int neonBtnW = (contentW - gap * (neonLabels.length - 1)) / neonLabels.length;
        for (int i = 0; i < neonLabels.length; i++) {
            // Copied into a per-iteration local so each lambda captures its own level.
            int level = i;
            boolean active = cfg.neonLevel == level;
            method_37063(class_4185.method_46430(
                    class_2561.method_43470(neonLabels[i]).method_27692(active ? class_124.field_1060 : class_124.field_1080),
                    b -> {
                        AetherClientModules.setNeonLevel(level);
                        method_25426();
                    }
            ).method_46434(startX + i * (neonBtnW + gap), neonY, neonBtnW, 20).method_46431());
        }

        // Action row
        int actionY = panelY + 226;
        class_2561 fbLabel = class_2561.method_43470("Fullbright: " + (cfg.fullbrightEnabled ? "ON" : "OFF"))
                .method_27692(cfg.fullbrightEnabled ? class_124.field_1060 : class_124.field_1080);
        // Same toggle sequence as the Fullbright tile, with a rebuild so this button's ON/OFF
        // label updates.
        method_37063(class_4185.method_46430(fbLabel, b -> {
            cfg.fullbrightEnabled = !cfg.fullbrightEnabled;
            AetherClientModules.applyFullbrightState(mc);
            AetherClientModules.saveConfig();
            method_25426();
        }).method_46434(startX, actionY, 150, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Reset Exposure & Neon").method_27692(class_124.field_1054),
                b -> {
                    // Restores exposure 0.0 and neon level 0 together, then rebuilds to refresh
                    // the slider and the selected buttons.
                    AetherClientModules.setExposure(mc, 0.0f);
                    AetherClientModules.setNeonLevel(0);
                    method_25426();
                }
        ).method_46434(startX + contentW - 156, actionY, 156, 20).method_46431());
    }

    /** Slider mapping its 0..1 position to an exposure of -1.00..+1.00. */
    private static final class ExposureSlider extends class_357 {
        /**
         * Kept so value changes can apply exposure live without reaching the enclosing screen.
         */
        private final class_310 mc;

        ExposureSlider(int x, int y, int width, int height, double initialNormalized, class_310 mc) {
            // Starts with an empty message; the call below replaces it with a label derived from
            // the initial value.
            super(x, y, width, height, class_2561.method_43473(), initialNormalized);
            this.mc = mc;
            this.method_25346(); // update label
        }

        /**
         * Maps position to -1..1, snaps anything within 0.025 of zero to exactly 0, and rounds the
         * rest to two decimals. For example, 0.51 gives raw 0.02, which snaps to 0; 0.75 gives
         * 0.5.
         */
        private float toExposure() {
            float raw = (float) (this.field_22753 * 2.0 - 1.0);
            return Math.abs(raw) < 0.025f ? 0.0f : Math.round(raw * 100.0f) / 100.0f;
        }

        @Override
        protected void method_25346() {
            float exp = toExposure();
            // Locale.ROOT keeps a dot decimal separator on any system locale; %+.2f always prints
            // the sign, e.g. "+0.50".
            String label = Math.abs(exp) < 0.001f
                    ? "Exposure: Normal (0.00)"
                    : String.format(Locale.ROOT, "Exposure: %+.2f", exp);
            this.method_25355(class_2561.method_43470(label)
                    .method_27692(Math.abs(exp) < 0.001f ? class_124.field_1068 : class_124.field_1075));
        }

        /**
         * Applies exposure on every change, so the world updates while dragging instead of on
         * release.
         */
        @Override
        protected void method_25344() {
            // Called when the slider value actually changes (drag or keyboard)
            AetherClientModules.setExposure(mc, toExposure());
        }
    }

    /**
     * Rows appear in list order and are capped at 7; the remaining waypoints get no row or buttons
     * here.
     */
    private void buildWaypointsList() {
        var mc = this.field_22787;
        int startX = panelX + 12;
        int startY = panelY + 46;

        method_37063(class_4185.method_46430(
                class_2561.method_43470("+ Add Waypoint Here").method_27692(class_124.field_1075),
                b -> {
                    if (mc != null) {
                        // This screen is passed to the add screen; the null check skips the click
                        // when no client is set.
                        mc.method_1507(new WaypointAddScreen(this));
                    }
                }
        ).method_46434(startX, startY, 150, 20).method_46431());

        List<AetherClientModules.Waypoint> list = AetherClientModules.getCurrentWorldWaypoints(mc);
        // panelY+74 matches rowY in renderWaypointRows, so each row's buttons sit on its drawn
        // background; the 7-row cap must also match there.
        int rowY = startY + 28;
        int maxRows = Math.min(list.size(), 7);
        for (int i = 0; i < maxRows; i++) {
            AetherClientModules.Waypoint wp = list.get(i);
            int y = rowY + i * 28;

            method_37063(class_4185.method_46430(
                    class_2561.method_43470(wp.visible ? "Shown" : "Hidden").method_27692(wp.visible ? class_124.field_1060 : class_124.field_1080),
                    b -> {
                        // Mutates the waypoint object from the list in place, then saves and
                        // rebuilds so the label flips.
                        wp.visible = !wp.visible;
                        AetherClientModules.saveConfig();
                        method_25426();
                    }
            ).method_46434(panelX + panelW - 118, y + 2, 54, 20).method_46431());

            method_37063(class_4185.method_46430(
                    class_2561.method_43470("Del").method_27692(class_124.field_1061),
                    b -> {
                        // Deletes by id, then rebuilds so the rows below shift up and buttons
                        // rebind to the new list.
                        AetherClientModules.deleteWaypoint(wp.id);
                        method_25426();
                    }
            ).method_46434(panelX + panelW - 58, y + 2, 46, 20).method_46431());
        }
    }

    private void openModMenuScreen() {
        var mc = this.field_22787;
        if (mc == null) return;
        try {
            // Loaded by name so this code needs no compile-time dependency on the mod menu; it
            // assumes a constructor that takes a parent screen.
            Class<?> modsScreenCls = Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
            class_437 scr = (class_437) modsScreenCls.getConstructor(class_437.class).newInstance(this);
            mc.method_1507(scr);
        } catch (Throwable ignored) {
            // ModMenu not present or not usable
        }
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent full-window dimming first, then the opaque panel, a 2px top gradient,
        // and a faint divider under the tab row at panelY+38.
        gfx.method_25294(0, 0, this.field_22789, this.field_22790, 0x8806080D);
        gfx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE12151C);
        AetherClientHudRenderer.drawRainbowBar(gfx, panelX, panelY, panelW, 2);
        gfx.method_25294(panelX, panelY + 38, panelX + panelW, panelY + 39, 0x22FFFFFF);

        // Backgrounds are drawn before the super call at the end, so widgets render on top of
        // their cards.
        if (currentTab == Tab.MODS) {
            renderModCardBackgrounds(gfx);
        } else if (currentTab == Tab.EXPOSURE) {
            renderExposureTab(gfx);
        } else {
            renderWaypointRows(gfx);
        }

        gfx.method_51433(this.field_22793,
                "Aether Client  |  Right Shift: Menu  |  F4: Freecam  |  B: Waypoint  |  C: Zoom",
                panelX + 12, panelY + panelH - 14, 0xFF6B7280, false);

        super.method_25394(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Card text comes from this table rather than ModTile, so entries must stay in the same order
     * as the tiles in buildModsGrid.
     */
    private void renderModCardBackgrounds(class_332 gfx) {
        String[][] meta = {
                {"Waypoints", "3D markers (B)"},
                {"Freecam", "Free camera (F4)"},
                {"Fullbright", "Max lighting"},
                {"Zoom", "Smooth zoom (C)"},
                {"FPS & Coords", "Top-left HUD"},
                {"Toggle Sprint", "Auto-sprint"},
                {"Keystrokes", "WASD display"},
                {"Armor HUD", "Durability bars"}
        };

        int colGap = 10;
        int rowGap = 10;
        // Geometry copied from buildModsGrid; changing one without the other misaligns cards and
        // toggle buttons.
        int cardW = (panelW - 24 - colGap) / 2;
        int cardH = 52;
        int startX = panelX + 12;
        int startY = panelY + 46;

        for (int i = 0; i < meta.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int cx = startX + col * (cardW + colGap);
            int cy = startY + row * (cardH + rowGap);

            gfx.method_25294(cx, cy, cx + cardW, cy + cardH, 0xFF181C25);
            gfx.method_25294(cx, cy, cx + cardW, cy + 1, 0x1AFFFFFF);

            // Title sits at y+12 and hint at y+28, left-aligned so the right-side button at y+16
            // does not overlap them.
            gfx.method_51433(this.field_22793, meta[i][0], cx + 10, cy + 12, 0xFFECEEF2, true);
            gfx.method_51433(this.field_22793, meta[i][1], cx + 10, cy + 28, 0xFF8B92A0, false);
        }
    }

    /**
     * Card bands run panelY+48..136, 144..206 and 214..258, enclosing the widget rows at 78/106,
     * 174 and 226 set in buildExposureTab.
     */
    private void renderExposureTab(class_332 gfx) {
        var cfg = AetherClientModules.getConfig();
        int cardX = panelX + 12;
        int cardW = panelW - 24;

        // Exposure card background
        gfx.method_25294(cardX, panelY + 48, cardX + cardW, panelY + 136, 0xFF181C25);
        gfx.method_25294(cardX, panelY + 48, cardX + cardW, panelY + 49, 0x1AFFFFFF);
        gfx.method_51433(this.field_22793, "World Exposure", cardX + 10, panelY + 56, 0xFFECEEF2, true);
        // The hint switches while fullbright is on, to say fullbright overrides exposure until
        // turned off.
        String expHint = cfg.fullbrightEnabled
                ? "Fullbright is ON (overrides exposure until turned off)"
                : "Fine-tune world brightness (-1.00 to +1.00)  |  Built into Aether Client";
        gfx.method_51433(this.field_22793, expHint,
                cardX + 10, panelY + 67,
                cfg.fullbrightEnabled ? 0xFFFFD166 : 0xFF8B92A0, false);

        // Neon card background
        gfx.method_25294(cardX, panelY + 144, cardX + cardW, panelY + 206, 0xFF181C25);
        gfx.method_25294(cardX, panelY + 144, cardX + cardW, panelY + 145, 0x1AFFFFFF);
        gfx.method_51433(this.field_22793, "Neon Colors Post-Effect", cardX + 10, panelY + 152, 0xFFECEEF2, true);
        gfx.method_51433(this.field_22793, "Boosts saturation, vibrance & contrast  |  Sodium & Iris safe",
                cardX + 10, panelY + 163, 0xFF8B92A0, false);

        // Action card background
        gfx.method_25294(cardX, panelY + 214, cardX + cardW, panelY + 258, 0xFF181C25);
        gfx.method_25294(cardX, panelY + 214, cardX + cardW, panelY + 215, 0x1AFFFFFF);
    }

    private void renderWaypointRows(class_332 gfx) {
        var mc = this.field_22787;
        List<AetherClientModules.Waypoint> list = AetherClientModules.getCurrentWorldWaypoints(mc);
        int startX = panelX + 12;
        int rowY = panelY + 74;

        // With no waypoints, the build pass adds no row buttons either, so only this message and
        // the add button show.
        if (list.isEmpty()) {
            gfx.method_51433(this.field_22793, "No waypoints in this world yet. Press B or click '+ Add Waypoint Here'.",
                    startX, rowY + 8, 0xFF8B92A0, false);
            return;
        }

        int maxRows = Math.min(list.size(), 7);
        for (int i = 0; i < maxRows; i++) {
            AetherClientModules.Waypoint wp = list.get(i);
            int y = rowY + i * 28;

            gfx.method_25294(startX, y, panelX + panelW - 12, y + 24, 0xFF181C25);
            // OR-ing in 0xFF000000 forces full alpha, so a color saved without an alpha byte still
            // draws as a visible swatch.
            gfx.method_25294(startX + 6, y + 7, startX + 16, y + 17, wp.color | 0xFF000000);
            gfx.method_51433(this.field_22793, wp.name, startX + 22, y + 8, 0xFFECEEF2, true);

            String coords = wp.x + ", " + wp.y + ", " + wp.z;
            gfx.method_51433(this.field_22793, coords, startX + 150, y + 8, 0xFF8B92A0, false);
        }
    }

    /**
     * Returning false keeps the game running while this menu is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
