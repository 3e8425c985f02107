package dev.aether.bridge.clientmods;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.aether.bridge.AetherBridgeMod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_7172;
import org.lwjgl.glfw.GLFW;

/**
 * Static holder for the client features. It keeps one shared Config that is loaded from and saved
 * to CONFIG_PATH, plus the registered keys, the freecam pose and the gamma saved before an
 * override.
 */
public final class AetherClientModules {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("aether-client-mods.json");

    /**
     * ARGB colors with full alpha. The add screen shows one button per entry and stores the chosen
     * int in Waypoint.color.
     */
    public static final int[] WAYPOINT_PALETTE = new int[]{
            0xFF38BDF8, 0xFF1EF294, 0xFFFF3CAC, 0xFFA78BFA, 0xFFFFD166, 0xFFFF5E7E, 0xFFFFFFFF
    };

    public static final class Waypoint {
        /**
         * Eight hex characters of a random UUID. deleteWaypoint matches on this id, so a collision
         * is unlikely but not excluded.
         */
        public String id = UUID.randomUUID().toString().substring(0, 8);
        public String name = "Waypoint";
        /**
         * A waypoint is listed only when both worldKey and dimension equal the values from
         * getCurrentWorldKey and getCurrentDimension.
         */
        public String worldKey = "default";
        public String dimension = "minecraft:overworld";
        public int x;
        public int y;
        public int z;
        public int color = 0xFF38BDF8;
        public boolean visible = true;
    }

    /**
     * Serialized by Gson as is. loadConfig replaces a null waypoints list and clamps exposure and
     * neonLevel; other fields are taken unchecked.
     */
    public static final class Config {
        public boolean waypointsEnabled = true;
        public boolean fullbrightEnabled = false;
        public boolean zoomEnabled = true;
        public boolean hudEnabled = true;
        public boolean toggleSprintEnabled = false;
        public boolean keystrokesEnabled = false;
        public boolean armorHudEnabled = false;
        public float freecamSpeed = 0.85f;
        /**
         * Offset added to the saved gamma. setExposure keeps it within -1..1 in steps of 0.01.
         */
        public float exposure = 0.0f;
        /**
         * Index into NEON_LABELS, 0..4.
         */
        public int neonLevel = 0;
        public List<Waypoint> waypoints = new ArrayList<>();
    }

    public static final String[] NEON_LABELS = {"Off", "Subtle", "Vibrant", "Neon", "Hyper Neon"};

    private static Config config = new Config();
    private static class_304 keyOpenMenu;
    private static class_304 keyToggleFreecam;
    private static class_304 keyAddWaypoint;
    private static class_304 keyZoom;

    private static boolean freecamActive = false;
    private static double camX, camY, camZ;
    private static double prevCamX, prevCamY, prevCamZ;
    private static float camYaw, camPitch;
    private static float prevCamYaw, prevCamPitch;

    /**
     * Gamma seen before fullbright or exposure first overrode it. It stays null while no override
     * is active and is written back once both are off.
     */
    private static Double savedVanillaGamma = null;
    /**
     * Eased toward the zoom target on each adjustFovForZoom call, so the easing speed depends on
     * how often that is called.
     */
    private static float zoomMultiplier = 1.0f;

    private AetherClientModules() {
    }

    public static Config getConfig() {
        return config;
    }

    public static void init() {
        loadConfig();

        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("aether", "client"));
        keyOpenMenu = KeyBindingHelper.registerKeyBinding(new class_304("key.aether.open_menu",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_SHIFT, category));
        keyToggleFreecam = KeyBindingHelper.registerKeyBinding(new class_304("key.aether.freecam",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_F4, category));
        keyAddWaypoint = KeyBindingHelper.registerKeyBinding(new class_304("key.aether.add_waypoint",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, category));
        keyZoom = KeyBindingHelper.registerKeyBinding(new class_304("key.aether.zoom",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, category));

        AetherClientHudRenderer.register();
        ClientTickEvents.END_CLIENT_TICK.register(AetherClientModules::onClientTick);
    }

    /**
     * Without a player or world, freecam is switched off here silently, without the chat message
     * that setFreecamActive sends.
     */
    private static void onClientTick(class_310 mc) {
        if (mc == null) return;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            freecamActive = false;
            return;
        }

        // Looped so every queued press is handled in this tick.
        while (keyOpenMenu.method_1436()) {
            mc.method_1507(new AetherClientMenuScreen(AetherClientMenuScreen.Tab.MODS));
        }

        while (keyToggleFreecam.method_1436()) {
            toggleFreecam(mc);
        }

        while (keyAddWaypoint.method_1436()) {
            mc.method_1507(new WaypointAddScreen(null));
        }

        // Sprint is only ever set, never cleared here, and is skipped while freecam or a screen is
        // open.
        if (config.toggleSprintEnabled && !freecamActive && mc.field_1755 == null) {
            if (mc.field_1690.field_1894.method_1434() && !mc.field_1724.method_5715() && !mc.field_1724.field_5976) {
                mc.field_1724.method_5728(true);
            }
        }

        // Runs every tick so the gamma override is reapplied if the option is changed elsewhere.
        applyFullbrightState(mc);

        if (freecamActive) {
            tickFreecam(mc);
        }
    }

    public static boolean isFreecamActive() {
        return freecamActive;
    }

    public static void toggleFreecam(class_310 mc) {
        if (mc == null || mc.field_1724 == null) {
            return;
        }
        setFreecamActive(mc, !freecamActive);
    }

    /**
     * Seeds both the current and previous pose from the player's eye position and rotation, so the
     * first interpolated frame does not jump.
     */
    public static void setFreecamActive(class_310 mc, boolean enable) {
        if (mc == null || mc.field_1724 == null) {
            freecamActive = false;
            return;
        }
        if (enable == freecamActive) {
            return;
        }
        freecamActive = enable;
        if (enable) {
            class_243 eye = mc.field_1724.method_5836(1.0f);
            prevCamX = eye.field_1352; camX = prevCamX;
            prevCamY = eye.field_1351; camY = prevCamY;
            prevCamZ = eye.field_1350; camZ = prevCamZ;
            prevCamYaw = mc.field_1724.method_36454(); camYaw = prevCamYaw;
            prevCamPitch = mc.field_1724.method_36455(); camPitch = prevCamPitch;
            mc.field_1705.method_1758(class_2561.method_43470("§bAether Freecam: §aON §7(WASD / Space / Shift)"), false);
        } else {
            mc.field_1705.method_1758(class_2561.method_43470("§bAether Freecam: §cOFF"), false);
        }
    }

    /**
     * Deltas are scaled by 0.15, e.g. 100 units turn 15 degrees. Pitch is clamped to -90..90; yaw
     * is left unbounded.
     */
    public static void turnFreecam(double yawDelta, double pitchDelta) {
        camYaw += (float) (yawDelta * 0.15);
        camPitch = class_3532.method_15363(camPitch + (float) (pitchDelta * 0.15), -90.0f, 90.0f);
    }

    private static void tickFreecam(class_310 mc) {
        // The previous pose is copied before the early return, so with a screen open prev equals
        // current and the camera holds still.
        prevCamX = camX;
        prevCamY = camY;
        prevCamZ = camZ;
        prevCamYaw = camYaw;
        prevCamPitch = camPitch;

        if (mc.field_1755 != null) return;

        float forward = 0.0f;
        float strafe = 0.0f;
        float vertical = 0.0f;

        if (mc.field_1690.field_1894.method_1434()) forward += 1.0f;
        if (mc.field_1690.field_1881.method_1434()) forward -= 1.0f;
        if (mc.field_1690.field_1849.method_1434()) strafe += 1.0f;
        if (mc.field_1690.field_1913.method_1434()) strafe -= 1.0f;
        if (mc.field_1690.field_1903.method_1434()) vertical += 1.0f;
        if (mc.field_1690.field_1832.method_1434()) vertical -= 1.0f;

        // The held modifier multiplies speed by 2.4, e.g. 0.85 becomes 2.04 units per tick.
        double speed = config.freecamSpeed * (mc.field_1690.field_1867.method_1434() ? 2.4 : 1.0);

        double radYaw = Math.toRadians(camYaw);
        double sinY = Math.sin(radYaw);
        double cosY = Math.cos(radYaw);

        // At yaw 0 forward moves +z; at yaw 90 forward moves -x (mx = -sin 90 = -1).
        double mx = (-sinY * forward) - (cosY * strafe);
        double mz = (cosY * forward) - (sinY * strafe);
        double hLen = Math.hypot(mx, mz);
        // Normalising keeps diagonal speed equal to straight speed. The threshold skips the
        // division when no horizontal key is held. Vertical movement is added separately, so
        // horizontal plus vertical moves faster than speed.
        if (hLen > 0.0001) {
            mx = (mx / hLen) * speed;
            mz = (mz / hLen) * speed;
        }

        camX += mx;
        camY += vertical * speed;
        camZ += mz;
    }

    public static double getFreecamX(float partialTick) {
        return class_3532.method_16436(partialTick, prevCamX, camX);
    }

    public static double getFreecamY(float partialTick) {
        return class_3532.method_16436(partialTick, prevCamY, camY);
    }

    public static double getFreecamZ(float partialTick) {
        return class_3532.method_16436(partialTick, prevCamZ, camZ);
    }

    public static float getFreecamYaw(float partialTick) {
        return class_3532.method_17821(partialTick, prevCamYaw, camYaw);
    }

    public static float getFreecamPitch(float partialTick) {
        return class_3532.method_16439(partialTick, prevCamPitch, camPitch);
    }

    /**
     * Each call moves the multiplier a quarter of the way to its target, e.g. 1.0 toward 0.28
     * gives 0.82. It snaps to exactly 1.0 within 0.004 so the unzoomed FOV is not left slightly
     * off.
     */
    public static float adjustFovForZoom(float baseFov) {
        class_310 mc = class_310.method_1551();
        boolean zooming = config.zoomEnabled && mc != null && mc.field_1755 == null
                && keyZoom != null && keyZoom.method_1434();
        float target = zooming ? 0.28f : 1.0f;
        zoomMultiplier += (target - zoomMultiplier) * 0.25f;
        if (Math.abs(1.0f - zoomMultiplier) < 0.004f && !zooming) {
            zoomMultiplier = 1.0f;
        }
        return baseFov * zoomMultiplier;
    }

    public static float clampExposure(float value) {
        return class_3532.method_15363(value, -1.0f, 1.0f);
    }

    public static int clampNeonLevel(int level) {
        return class_3532.method_15340(level, 0, NEON_LABELS.length - 1);
    }

    public static void setExposure(class_310 mc, float value) {
        // Rounded to two decimals, e.g. 0.347 becomes 0.35.
        config.exposure = Math.round(clampExposure(value) * 100.0f) / 100.0f;
        applyFullbrightState(mc);
        saveConfig();
    }

    public static void setNeonLevel(int level) {
        config.neonLevel = clampNeonLevel(level);
        saveConfig();
    }

    /**
     * Prefers the saved gamma, so callers see the user's value rather than the 15.0 fullbright
     * value. Falls back to 0.5.
     */
    public static float getBaseGamma(class_310 mc) {
        if (savedVanillaGamma != null) {
            return savedVanillaGamma.floatValue();
        }
        if (mc != null && mc.field_1690 != null && mc.field_1690.method_42473() != null) {
            return mc.field_1690.method_42473().method_41753().floatValue();
        }
        return 0.5f;
    }

    public static void applyFullbrightState(class_310 mc) {
        if (mc == null || mc.field_1690 == null) return;
        class_7172<Double> gammaOpt = mc.field_1690.method_42473();
        if (config.fullbrightEnabled) {
            double cur = gammaOpt.method_41753();
            // Only a gamma within 0..1.05 is saved, so an overridden value such as 15.0 is never
            // remembered as the user's.
            if (savedVanillaGamma == null && cur >= 0.0 && cur <= 1.05) {
                savedVanillaGamma = cur;
            }
            // Writes only while below 10, so the value is not rewritten every tick.
            if (cur < 10.0) {
                setOptionInstanceValueRaw(gammaOpt, 15.0);
            }
        } else if (Math.abs(config.exposure) > 0.001f) {
            // Example: saved 0.5 with exposure -0.3 targets 0.2, floored at -0.95. The 0.005
            // tolerance avoids a write every tick.
            double cur = gammaOpt.method_41753();
            if (savedVanillaGamma == null) {
                // Falls back to 0.5 when the current gamma is already out of range, e.g. left at
                // 15.0.
                savedVanillaGamma = (cur >= 0.0 && cur <= 1.05) ? cur : 0.5;
            }
            double target = Math.max(-0.95, savedVanillaGamma + config.exposure);
            if (Math.abs(cur - target) > 0.005) {
                setOptionInstanceValueRaw(gammaOpt, target);
            }
        } else if (savedVanillaGamma != null) {
            // Cleared after restoring so the next override captures a fresh value.
            setOptionInstanceValueRaw(gammaOpt, savedVanillaGamma);
            savedVanillaGamma = null;
        }
    }

    // Writes the option's value field directly, bypassing the option's range validation.
    private static void setOptionInstanceValueRaw(class_7172<?> opt, Object newVal) {
        try {
            // Sets the first non-static, non-final field typed Object. Any failure is swallowed
            // and leaves the option unchanged.
            for (Field f : class_7172.class.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == Object.class) {
                    f.setAccessible(true);
                    f.set(opt, newVal);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static String getCurrentWorldKey(class_310 mc) {
        if (mc == null) return "default";
        // The "mp:" and "sp:" prefixes keep the two key sources apart. The "mp:" part is
        // lowercased, so differently cased entries share waypoints.
        if (mc.method_1558() != null && mc.method_1558().field_3761 != null) {
            return "mp:" + mc.method_1558().field_3761.toLowerCase();
        }
        if (mc.method_1576() != null) {
            return "sp:" + mc.method_1576().method_27728().method_150();
        }
        return "default";
    }

    public static String getCurrentDimension(class_310 mc) {
        if (mc == null || mc.field_1687 == null) return "minecraft:overworld";
        return mc.field_1687.method_27983().method_29177().toString();
    }

    public static List<Waypoint> getCurrentWorldWaypoints(class_310 mc) {
        String wk = getCurrentWorldKey(mc);
        String dim = getCurrentDimension(mc);
        List<Waypoint> out = new ArrayList<>();
        for (Waypoint wp : config.waypoints) {
            if (wk.equals(wp.worldKey) && dim.equals(wp.dimension)) {
                out.add(wp);
            }
        }
        return out;
    }

    public static void addWaypointAtPlayer(class_310 mc, String name, int color) {
        if (mc == null || mc.field_1724 == null) return;
        Waypoint wp = new Waypoint();
        wp.name = name == null || name.isBlank() ? "Waypoint" : name.trim();
        wp.worldKey = getCurrentWorldKey(mc);
        wp.dimension = getCurrentDimension(mc);
        // With freecam on, the waypoint is placed at the camera, floored to whole blocks, e.g.
        // -0.5 becomes -1.
        wp.x = (int) Math.floor(freecamActive ? camX : mc.field_1724.method_23317());
        wp.y = (int) Math.floor(freecamActive ? camY : mc.field_1724.method_23318());
        wp.z = (int) Math.floor(freecamActive ? camZ : mc.field_1724.method_23321());
        wp.color = color;
        wp.visible = true;
        // Inserted at the front so the newest waypoint is listed first.
        config.waypoints.add(0, wp);
        saveConfig();
    }

    public static void deleteWaypoint(String id) {
        // Removes every entry with that id and saves even if none matched.
        config.waypoints.removeIf(w -> w.id.equals(id));
        saveConfig();
    }

    public static void saveConfig() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AetherBridgeMod.LOGGER.warn("[AetherClient] Failed saving client mods config: {}", e.getMessage());
        }
    }

    public static void loadConfig() {
        // A missing file keeps the defaults. A parse error or a null parse result keeps the
        // current config.
        if (!Files.exists(CONFIG_PATH)) return;
        try {
            String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            Config parsed = GSON.fromJson(raw, Config.class);
            if (parsed != null) {
                if (parsed.waypoints == null) parsed.waypoints = new ArrayList<>();
                parsed.exposure = clampExposure(parsed.exposure);
                parsed.neonLevel = clampNeonLevel(parsed.neonLevel);
                config = parsed;
            }
        } catch (Exception e) {
            AetherBridgeMod.LOGGER.warn("[AetherClient] Failed loading client mods config: {}", e.getMessage());
        }
    }
}
