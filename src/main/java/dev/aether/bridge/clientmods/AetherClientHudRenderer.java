/*
 * Registers one HUD callback through Fabric's HudRenderCallback and, on each call, draws up to
 * four overlays chosen by flags in AetherClientModules' config: waypoint markers, an FPS and
 * coordinates box, a movement-key grid and per-slot item durability. Waypoints are placed on
 * screen by projecting each one's offset from the camera onto the camera's forward, up and left
 * vectors and then scaling by a zoom-adjusted field of view. The coordinate box reads
 * AetherClientModules' freecam position while freecam is active, otherwise the player's. Nothing
 * is drawn until register has been called.
 */
package dev.aether.bridge.clientmods;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Vector3fc;

public final class AetherClientHudRenderer {
    /**
     * Five opaque ARGB colours that drawRainbowBar lays out left to right in this order.
     */
    private static final int[] RAINBOW_BANDS = {
            0xFFFF3CAC,
            0xFF8B5CF6,
            0xFF2BD2FF,
            0xFF1EF294,
            0xFFFFD166
    };

    private AetherClientHudRenderer() {}

    /**
     * Each call adds another registration, so calling this twice draws every overlay twice per
     * frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(AetherClientHudRenderer::renderHud);
    }

    private static void renderHud(class_332 gfx, class_9779 deltaTracker) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn while any of these three references is null.
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1690.field_1842) return;

        AetherClientModules.Config cfg = AetherClientModules.getConfig();

        // Waypoints are drawn first, so the panels drawn after them paint over any markers they
        // overlap.
        if (cfg.waypointsEnabled) {
            renderWaypointsOverlay(mc, gfx);
        }

        if (cfg.hudEnabled) {
            renderFpsCoordsHud(mc, gfx);
        }

        if (cfg.keystrokesEnabled) {
            renderKeystrokesHud(mc, gfx);
        }

        if (cfg.armorHudEnabled) {
            renderArmorHud(mc, gfx);
        }
    }

    private static void renderWaypointsOverlay(class_310 mc, class_332 gfx) {
        List<AetherClientModules.Waypoint> waypoints = AetherClientModules.getCurrentWorldWaypoints(mc);
        if (waypoints.isEmpty()) return;

        class_4184 cam = mc.field_1773.method_19418();
        class_243 camPos = cam.method_71156();
        Vector3fc fwd = cam.method_19335();
        Vector3fc up = cam.method_19336();
        Vector3fc left = cam.method_35689();
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        // The option value goes through adjustFovForZoom first, so markers stay aligned while
        // zoomed; for example, 70 degrees gives tan(35°) ≈ 0.700.
        double fovDeg = AetherClientModules.adjustFovForZoom(mc.field_1690.method_41808().method_41753().intValue());
        double tanHalfFov = Math.tan(Math.toRadians(fovDeg * 0.5D));
        // Math.max keeps a zero height from dividing by zero.
        double aspect = (double) screenW / Math.max(1, screenH);

        for (AetherClientModules.Waypoint wp : waypoints) {
            if (!wp.visible) continue;

            // Targets the block's horizontal centre and a point 1.6 above wp.y.
            double dx = (wp.x + 0.5D) - camPos.field_1352;
            double dy = (wp.y + 1.6D) - camPos.field_1351;
            double dz = (wp.z + 0.5D) - camPos.field_1350;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Project the offset onto the camera axes, then into normalized device coordinates.
            double zCam = dx * fwd.x() + dy * fwd.y() + dz * fwd.z();
            // Skips points behind the camera or closer than 0.25 along its forward axis, which
            // also keeps the divisions below away from a near-zero zCam.
            if (zCam <= 0.25D) continue;
            // Negated because the axis points left, so xCam grows toward the right of the screen.
            double xCam = -(dx * left.x() + dy * left.y() + dz * left.z());
            double yCam = dx * up.x() + dy * up.y() + dz * up.z();
            // Example: xCam 2, zCam 10, tanHalfFov 0.7 and aspect 1.778 give ndcX = 0.2 / 1.244 ≈
            // 0.161.
            double ndcX = (xCam / zCam) / (tanHalfFov * aspect);
            double ndcY = (yCam / zCam) / tanHalfFov;
            // The 1.08 margin lets markers just past the screen edge still draw partly, instead of
            // vanishing at exactly ±1.
            if (Math.abs(ndcX) > 1.08D || Math.abs(ndcY) > 1.08D) continue;

            // With ndcX 0.161 and screenW 480, sx = round(0.5805 × 480) = 279; sy is flipped
            // because screen y grows downward.
            int sx = (int) Math.round((ndcX * 0.5D + 0.5D) * screenW);
            int sy = (int) Math.round((0.5D - ndcY * 0.5D) * screenH);

            String label = wp.name + " [" + Math.round(dist) + "m]";
            int textW = mc.field_1772.method_1727(label);
            // Five pixels of padding on each side, and the 12-pixel pill sits 16 pixels above the
            // marker centre, clear of its top at sy - 3.
            int pillW = textW + 10;
            int pillX = sx - pillW / 2;
            int pillY = sy - 16;

            // ORing in 0xFF000000 makes the marker opaque whatever alpha wp.color carries.
            gfx.method_25294(sx - 3, sy - 3, sx + 3, sy + 3, 0xFF000000 | wp.color);
            gfx.method_25294(sx - 1, sy - 1, sx + 1, sy + 1, 0xFFFFFFFF);

            gfx.method_25294(pillX, pillY, pillX + pillW, pillY + 12, 0xB810131A);
            gfx.method_25294(pillX, pillY, pillX + pillW, pillY + 1, 0xFF000000 | wp.color);
            gfx.method_51433(mc.field_1772, label, pillX + 5, pillY + 2, 0xFFFFFFFF, true);
        }
    }

    private static void renderFpsCoordsHud(class_310 mc, class_332 gfx) {
        class_746 p = mc.field_1724;
        int fps = mc.method_47599();
        // Flooring maps negative positions downward, so -0.3 shows as -1 rather than 0.
        int px = (int) Math.floor(AetherClientModules.isFreecamActive() ? AetherClientModules.getFreecamX(1.0F) : p.method_23317());
        int py = (int) Math.floor(AetherClientModules.isFreecamActive() ? AetherClientModules.getFreecamY(1.0F) : p.method_23318());
        int pz = (int) Math.floor(AetherClientModules.isFreecamActive() ? AetherClientModules.getFreecamZ(1.0F) : p.method_23321());
        String dir = p.method_5735().method_10151().toUpperCase().substring(0, 1);
        String line1 = "FPS " + fps + "  |  " + px + ", " + py + ", " + pz + " (" + dir + ")";
        String extra = AetherClientModules.isFreecamActive() ? "  [FREECAM]" : "";
        // Used only to size the box so it fits line1 and the freecam tag together.
        String full = line1 + extra;

        int padX = 7;
        int boxW = mc.field_1772.method_1727(full) + padX * 2;
        int x = 8;
        int y = 8;
        gfx.method_25294(x, y, x + boxW, y + 18, 0xB80E1016);
        drawRainbowBar(gfx, x, y, boxW, 2);
        gfx.method_51433(mc.field_1772, line1, x + padX, y + 6, 0xFFECEEF2, true);
        if (!extra.isEmpty()) {
            // The tag starts where line1 ends, measured by line1's width, so the two texts can
            // differ in colour.
            gfx.method_51433(mc.field_1772, extra, x + padX + mc.field_1772.method_1727(line1), y + 6, 0xFF38BDF8, true);
        }
    }

    private static void renderKeystrokesHud(class_310 mc, class_332 gfx) {
        int sw = mc.method_22683().method_4486();
        // The grid is 3 × 20 + 2 × 2 = 64 pixels wide, leaving 10 pixels to the right edge.
        int baseX = sw - 74;
        int baseY = 10;
        int sz = 20;
        int gap = 2;
        drawKeyCap(mc, gfx, baseX + sz + gap, baseY, sz, sz, "W", mc.field_1690.field_1894.method_1434());
        drawKeyCap(mc, gfx, baseX, baseY + sz + gap, sz, sz, "A", mc.field_1690.field_1913.method_1434());
        drawKeyCap(mc, gfx, baseX + sz + gap, baseY + sz + gap, sz, sz, "S", mc.field_1690.field_1881.method_1434());
        drawKeyCap(mc, gfx, baseX + (sz + gap) * 2, baseY + sz + gap, sz, sz, "D", mc.field_1690.field_1849.method_1434());
        // The bar spans all three columns and both gaps, 64 pixels, but is only 14 tall.
        drawKeyCap(mc, gfx, baseX, baseY + (sz + gap) * 2, sz * 3 + gap * 2, 14, "SPACE", mc.field_1690.field_1903.method_1434());
    }

    private static void drawKeyCap(class_310 mc, class_332 gfx, int x, int y, int w, int h, String label, boolean down) {
        // A held key swaps to the light fill with dark text and drops the text shadow.
        int bg = down ? 0xCC38BDF8 : 0xA810131A;
        int fg = down ? 0xFF061018 : 0xFFCBD5E1;
        gfx.method_25294(x, y, x + w, y + h, bg);
        int tw = mc.field_1772.method_1727(label);
        // Centres the label; for example, w 20 and tw 6 put it 7 pixels in, and the vertical
        // offset treats text as 8 pixels tall.
        gfx.method_51433(mc.field_1772, label, x + (w - tw) / 2, y + (h - 8) / 2, fg, !down);
    }

    private static void renderArmorHud(class_310 mc, class_332 gfx) {
        class_746 p = mc.field_1724;
        class_1304[] slots = {
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        };
        int sh = mc.method_22683().method_4502();
        int x = 8;
        // Four rows of 18 pixels take 72 of the 80 pixels reserved above the bottom.
        int y = sh - 80;
        for (class_1304 slot : slots) {
            class_1799 stack = p.method_6118(slot);
            // Empty slots do not advance y, so the shown items close up without gaps.
            if (stack.method_7960()) continue;
            gfx.method_51427(stack, x, y);
            if (stack.method_7963()) {
                int max = Math.max(1, stack.method_7936());
                // Example: max 250 and method_7919 of 200 give round(5000 / 250) = 20, which falls
                // in the red range below.
                int pct = Math.max(0, Math.round(((max - stack.method_7919()) * 100.0f) / max));
                // Above 50 is green, 21 to 50 yellow and 20 or less red.
                int col = pct > 50 ? 0xFF1EF294 : (pct > 20 ? 0xFFFFD166 : 0xFFEF4444);
                gfx.method_51433(mc.field_1772, pct + "%", x + 19, y + 4, col, true);
            }
            y += 18;
        }
    }

    public static void drawRainbowBar(class_332 gfx, int x, int y, int width, int height) {
        // Example: width 103 gives segW 20, and the last band runs from x + 80 to x + 103, taking
        // the 3-pixel remainder.
        int segW = Math.max(1, width / RAINBOW_BANDS.length);
        for (int i = 0; i < RAINBOW_BANDS.length; i++) {
            int sx = x + i * segW;
            int ex = (i == RAINBOW_BANDS.length - 1) ? (x + width) : (sx + segW);
            gfx.method_25294(sx, y, ex, y + height, RAINBOW_BANDS[i]);
        }
    }

}
