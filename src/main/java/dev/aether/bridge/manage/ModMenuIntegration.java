/*
 * Adds update, on/off and hot-reload buttons to a third-party mod list screen, and makes a mod's
 * on/off switch take effect live on the client, reaching the mod list only by class name and
 * reflection. register hooks screen initialisation. Before the mod list opens, its static MODS and
 * ROOT_MODS maps are rewritten so switched-off jars and dynamically loaded mods appear as dynamic
 * proxy entries, and any other screen owned by a switched-off mod gets method_1507(null) queued on
 * the client. After the mod list opens, four buttons and a per-frame render hook are attached;
 * button actions call ModToggleManager or ModrinthUpdater, then re-sync the maps, re-run the list
 * filter and post a timed status banner. The toggle listener stashes a switched-off mod's MaLiLib
 * handlers and vanilla keybindings in static maps and restores them on re-enable, and
 * getSuspendedKey reads those stashes.
 */
package dev.aether.bridge.manage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.agent.api.AetherRuntimeHooks;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Live client-side Mod Menu integration.
 *
 * - Adds update, toggle and hot-reload controls to the Mod Menu screen
 * - Lists switched-off and dynamically hot-loaded mods in Mod Menu via proxy entries
 * - Suspends MaLiLib handlers and vanilla keybindings of mods that are switched off
 */
public final class ModMenuIntegration {
    /**
     * Kept as strings and resolved only through reflection, so no type from the mod list is
     * referenced at compile time.
     */
    private static final String MODS_SCREEN_CLASS = "com.terraformersmc.modmenu.gui.ModsScreen";
    private static final String MOD_MENU_CLASS = "com.terraformersmc.modmenu.ModMenu";
    private static final String MOD_INTERFACE = "com.terraformersmc.modmenu.util.mod.Mod";

    /**
     * Written by showStatus and read each frame by the render hook; an empty text or an expiry
     * time already past draws nothing.
     */
    private static volatile String statusBannerText = "";
    private static volatile long statusBannerUntilMs = 0L;

    /**
     * Records which handler list an item was removed from, so re-enabling adds the same instance
     * back to that same list.
     */
    private record SuspendedListEntry(List<Object> targetList, Object handlerInstance) {}
    /**
     * A vanilla binding paired with the key it had before it was parked, used both to restore it
     * and by getSuspendedKey.
     */
    private record SuspendedKeybind(class_304 mapping, class_3675.class_306 boundKey) {}

    /**
     * Mod id to the first genuine, non-proxy entry seen for it; putIfAbsent means a later proxy
     * never replaces it, so it can be put back when the mod is switched on.
     */
    private static final Map<String, Object> ORIGINAL_MODMENU_ENTRIES = new HashMap<>();
    /**
     * A mod's entry is created or extended on switch-off and removed on switch-on, so a key is
     * present only while stashed handlers exist.
     */
    private static final Map<String, List<SuspendedListEntry>> SUSPENDED_MALILIB = new HashMap<>();
    /**
     * Same lifecycle as SUSPENDED_MALILIB, holding parked vanilla bindings instead of MaLiLib
     * handlers.
     */
    private static final Map<String, List<SuspendedKeybind>> SUSPENDED_KEYBINDS = new HashMap<>();

    private ModMenuIntegration() {}

    /**
     * Wires the live toggle listener and two global screen hooks; each call adds another copy of
     * both screen hooks.
     */
    public static void register() {
        // Register live world-less dispatcher suspend mechanism to our core
        ModToggleManager.setClientToggleListener(ModMenuIntegration::handleLiveClientModToggle);

        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Syncing here, before the screen builds its list, means the first list build already
            // sees the proxy entries.
            if (MODS_SCREEN_CLASS.equals(screen.getClass().getName())) {
                syncSyntheticModsIntoModMenu();
                return;
            }
            // Any other screen is checked against its owning mod; for a switched-off owner,
            // method_1507(null) is queued through client.execute rather than called inside the
            // init callback.
            String ownerMod = ModToggleManager.findOwningModId(screen.getClass());
            if (ownerMod != null && !ModToggleManager.isModEnabled(ownerMod)) {
                client.execute(() -> client.method_1507(null));
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Controls are added only after the mod list has finished its own init, so they land
            // in its already built widget list.
            if (!MODS_SCREEN_CLASS.equals(screen.getClass().getName())) {
                return;
            }
            attachControlsToModsScreen(client, screen);
        });
    }

    /**
     * Lays out four buttons along the top edge, wires their actions and registers a per-frame hook
     * that keeps labels and the banner current.
     */
    private static void attachControlsToModsScreen(class_310 client, class_437 screen) {
        // Trigger background Modrinth check asynchronously
        ModrinthUpdater.checkUpdatesAsync(false);

        List<class_339> buttons = Screens.getButtons(screen);
        // Widths under 520 switch to narrower buttons and shorter labels.
        boolean compact = screen.field_22789 < 520;
        int y = 6;
        int reloadWidth = compact ? 58 : 74;
        int toggleWidth = compact ? 68 : 84;
        int updateSingleWidth = compact ? 64 : 82;
        int updateAllWidth = compact ? 92 : 112;

        // The reload, toggle and single-update buttons are chained leftward from the right edge
        // with 4-pixel gaps; at width 600 that gives x = 520, 432 and 346, and at width 400
        // (compact) x = 336, 264 and 196.
        int reloadX = screen.field_22789 - reloadWidth - 6;
        int toggleX = reloadX - toggleWidth - 4;
        int updateSingleX = toggleX - updateSingleWidth - 4;
        // Update All is pinned at the left edge, clear of the right-aligned group.
        int updateAllX = 6;

        class_4185 updateAllBtn = class_4185.method_46430(class_2561.method_43470("⬆ Update All"), btn -> {
            // The per-frame label update sets this flag back to true unless
            // ModrinthUpdater.isChecking reports true, so it stays cleared only during a check.
            btn.field_22763 = false;
            showStatus("Checking & downloading Modrinth updates...");
            // The completion is handed to the client thread with client.execute before touching
            // the banner, the mod maps or the screen.
            ModrinthUpdater.updateAllModsAsync().thenAccept(res -> client.execute(() -> {
                showStatus(res.message());
                syncSyntheticModsIntoModMenu();
                refreshModMenuFilter(screen);
            }));
        }).method_46434(updateAllX, y, updateAllWidth, 20).method_46431();

        class_4185 updateSingleBtn = class_4185.method_46430(class_2561.method_43470("⬆ Update"), btn -> {
            // With no selected entry the click does nothing.
            String modId = getSelectedModId(screen);
            if (modId == null) return;
            btn.field_22763 = false;
            showStatus("Updating '" + modId + "' from Modrinth...");
            ModrinthUpdater.updateSingleModAsync(modId).thenAccept(res -> client.execute(() -> {
                showStatus(res.message());
                syncSyntheticModsIntoModMenu();
                refreshModMenuFilter(screen);
            }));
        }).method_46434(updateSingleX, y, updateSingleWidth, 20).method_46431();

        class_4185 toggleBtn = class_4185.method_46430(class_2561.method_43470("Mod: ON"), btn -> {
            String modId = getSelectedModId(screen);
            // Protected core mods are ignored here as well as being shown disabled by
            // updateButtonLabels.
            if (modId == null || ModToggleManager.isProtectedCoreMod(modId)) return;
            boolean currentlyOn = ModToggleManager.isModEnabled(modId);
            ModToggleManager.ToggleActionResult res = ModToggleManager.setModEnabled(modId, !currentlyOn);
            showStatus(res.message());
            // The maps are re-synced before the filter is re-run, so the re-filtered list shows
            // the new ON or OFF name and description.
            syncSyntheticModsIntoModMenu();
            refreshModMenuFilter(screen);
            // Labels are refreshed at once; the other buttons are passed as null, and
            // updateButtonLabels skips null buttons.
            updateButtonLabels(screen, btn, null, null, null, compact);
        }).method_46434(toggleX, y, toggleWidth, 20).method_46431();

        class_4185 reloadBtn = class_4185.method_46430(
                class_2561.method_43470(compact ? "⚡" : "⚡ Reload").method_27692(class_124.field_1075),
                btn -> {
                    String modId = getSelectedModId(screen);
                    if (modId == null) return;
                    // The hot reload runs synchronously in the click handler; any exception
                    // becomes banner text instead of leaving the handler.
                    try {
                        AetherRuntimeHooks.HotloadResult res = ModToggleManager.hotReloadByTarget(modId);
                        showStatus(res.message());
                        syncSyntheticModsIntoModMenu();
                        refreshModMenuFilter(screen);
                    } catch (Exception e) {
                        showStatus("Reload error: " + e.getMessage());
                    }
                }
        ).method_46434(reloadX, y, reloadWidth, 20).method_46431();

        // Added straight to the screen's button list, so the screen draws them and routes clicks
        // to them.
        buttons.add(updateAllBtn);
        buttons.add(updateSingleBtn);
        buttons.add(toggleBtn);
        buttons.add(reloadBtn);

        // The hook is registered on this screen instance, so labels are recomputed every frame for
        // as long as the screen lives. It runs after the screen has drawn, so that the screen's
        // background does not cover the status banner.
        ScreenEvents.afterRender(screen).register((scr, guiGraphics, mouseX, mouseY, tickDelta) -> {
            // Labels depend on the current selection and cached update data, which change without
            // any event here, so they are recomputed every frame.
            updateButtonLabels(scr, toggleBtn, reloadBtn, updateSingleBtn, updateAllBtn, compact);
            // The banner sits at y 29, just below the 20-pixel-high button row that starts at y 6.
            if (System.currentTimeMillis() < statusBannerUntilMs && !statusBannerText.isEmpty()) {
                guiGraphics.method_51439(
                        client.field_1772,
                        class_2561.method_43470(statusBannerText).method_27692(class_124.field_1060),
                        8, 29, 0xFF55FF55,
                        true
                );
            }
        });
    }

    /**
     * Called every frame and after a toggle; toggleBtn is required, and each other button is
     * skipped when null. Update All is handled before the selection check because its label does
     * not depend on the selected mod.
     */
    private static void updateButtonLabels(class_437 screen, class_4185 toggleBtn, class_4185 reloadBtn, class_4185 updateSingleBtn, class_4185 updateAllBtn, boolean compact) {
        // Update Update All button live
        if (updateAllBtn != null) {
            // For 3 cached updates the label reads "⬆ Update All (3)", or "⬆ All (3)" when
            // compact.
            int totalUpdates = ModrinthUpdater.getCachedUpdates().size();
            if (ModrinthUpdater.isChecking()) {
                updateAllBtn.field_22763 = false;
                updateAllBtn.method_25355(class_2561.method_43470("Checking...").method_27692(class_124.field_1080));
            } else if (totalUpdates > 0) {
                updateAllBtn.field_22763 = true;
                updateAllBtn.method_25355(class_2561.method_43470((compact ? "⬆ All (" : "⬆ Update All (") + totalUpdates + ")").method_27695(class_124.field_1065, class_124.field_1067));
                updateAllBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Download " + totalUpdates + " compatible MC " + ModrinthUpdater.detectRunningMinecraftVersion() + " update(s) from Modrinth")));
            } else {
                updateAllBtn.field_22763 = true;
                updateAllBtn.method_25355(class_2561.method_43470(compact ? "Check Upd" : "Up to Date").method_27692(class_124.field_1077));
                updateAllBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Click to re-check Modrinth for updates")));
            }
        }

        String modId = getSelectedModId(screen);
        // Without a selection, reload and single-update are disabled but keep whatever labels and
        // tooltips they last had.
        if (modId == null) {
            toggleBtn.field_22763 = false;
            toggleBtn.method_25355(class_2561.method_43470("No Mod").method_27692(class_124.field_1080));
            if (reloadBtn != null) reloadBtn.field_22763 = false;
            if (updateSingleBtn != null) updateSingleBtn.field_22763 = false;
            return;
        }

        // Update single update button live
        if (updateSingleBtn != null) {
            // A cached candidate enables the button; null disables it and shows "Latest".
            ModrinthUpdater.UpdateCandidate cand = ModrinthUpdater.getUpdateForMod(modId);
            if (cand != null) {
                updateSingleBtn.field_22763 = true;
                updateSingleBtn.method_25355(class_2561.method_43470(compact ? "⬆ Upd" : "⬆ Update").method_27695(class_124.field_1065, class_124.field_1067));
                updateSingleBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Update " + cand.modName() + " via Modrinth: " + cand.currentVersion() + " -> " + cand.latestVersion())));
            } else {
                updateSingleBtn.field_22763 = false;
                updateSingleBtn.method_25355(class_2561.method_43470("Latest").method_27692(class_124.field_1063));
                updateSingleBtn.method_47400(class_7919.method_47407(class_2561.method_43470("No newer Modrinth release found for MC " + ModrinthUpdater.detectRunningMinecraftVersion())));
            }
        }

        // The core check overrides the enabled state: a core mod always shows "Core: ON" and
        // disables both toggle and reload.
        boolean core = ModToggleManager.isProtectedCoreMod(modId);
        boolean enabled = ModToggleManager.isModEnabled(modId);

        if (core) {
            toggleBtn.field_22763 = false;
            toggleBtn.method_25355(class_2561.method_43470("Core: ON").method_27692(class_124.field_1063));
            toggleBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Core / engine library cannot be switched off mid-session.")));
            if (reloadBtn != null) {
                reloadBtn.field_22763 = false;
                reloadBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Core mod cannot be hot-reloaded.")));
            }
        } else {
            toggleBtn.field_22763 = true;
            toggleBtn.method_25355(
                    enabled ? class_2561.method_43470("Mod: ON").method_27695(class_124.field_1060, class_124.field_1067)
                            : class_2561.method_43470("Mod: OFF").method_27695(class_124.field_1061, class_124.field_1067)
            );
            toggleBtn.method_47400(class_7919.method_47407(class_2561.method_43470(enabled ? "Click to switch '" + modId + "' OFF" : "Click to switch '" + modId + "' ON & live hot-load")));
            if (reloadBtn != null) {
                reloadBtn.field_22763 = true;
                reloadBtn.method_47400(class_7919.method_47407(class_2561.method_43470("Live hot-reload '" + modId + "' via Project Aether-Bridge")));
            }
        }
    }

    /**
     * Walks getSelectedEntry, then getMod, then getId through public no-argument methods. A null
     * at any step or any reflective failure gives null, which every caller treats as no selection.
     */
    private static String getSelectedModId(class_437 modsScreen) {
        try {
            Method getSelected = modsScreen.getClass().getMethod("getSelectedEntry");
            Object entry = getSelected.invoke(modsScreen);
            if (entry == null) return null;
            Method getMod = entry.getClass().getMethod("getMod");
            Object modObj = getMod.invoke(entry);
            if (modObj == null) return null;
            Method getId = modObj.getClass().getMethod("getId");
            return (String) getId.invoke(modObj);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static void refreshModMenuFilter(class_437 modsScreen) {
        try {
            // getDeclaredField looks only at the screen's own runtime class, not its superclasses;
            // if the field or reloadFilters is not found, the list stays as it was.
            Field listField = modsScreen.getClass().getDeclaredField("modList");
            listField.setAccessible(true);
            Object modList = listField.get(modsScreen);
            if (modList != null) {
                modList.getClass().getMethod("reloadFilters").invoke(modList);
            }
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * Rewrites the mod list's static maps so disabled jars and dynamically loaded mods get proxy
     * entries and re-enabled mods get their genuine entry back. Each proxy is written to both MODS
     * and ROOT_MODS.
     */
    private static void syncSyntheticModsIntoModMenu() {
        try {
            ClassLoader cl = ModMenuIntegration.class.getClassLoader();
            Class<?> modMenuCls = Class.forName(MOD_MENU_CLASS, false, cl);
            Class<?> modIface = Class.forName(MOD_INTERFACE, false, cl);

            @SuppressWarnings("unchecked")
            Map<String, Object> modsMap = (Map<String, Object>) modMenuCls.getField("MODS").get(null);

            @SuppressWarnings("unchecked")
            Map<String, Object> rootModsMap = (Map<String, Object>) modMenuCls.getField("ROOT_MODS").get(null);

            // The aether-bridge entry serves as the icon source and as the fallback original when
            // no genuine entry was ever seen.
            Object fallbackBridgeMod = modsMap.get("aether-bridge");
            Map<String, ModToggleManager.DiscoveredModJar> diskMods = ModToggleManager.scanModsFolder();

            for (ModToggleManager.DiscoveredModJar dm : diskMods.values()) {
                Object existing = modsMap.get(dm.modId());
                boolean enabled = ModToggleManager.isModEnabled(dm.modId());

                // Genuine entries are recorded before any replacement, so the first sync after a
                // mod is switched off still captures the real entry.
                if (existing != null && !Proxy.isProxyClass(existing.getClass())) {
                    ORIGINAL_MODMENU_ENTRIES.putIfAbsent(dm.modId(), existing);
                }

                // A disabled mod always gets a freshly built proxy, even when a proxy is already
                // in place.
                if (!enabled) {
                    Object orig = ORIGINAL_MODMENU_ENTRIES.getOrDefault(dm.modId(), fallbackBridgeMod);
                    Object proxy = buildModMenuProxy(modIface, dm, orig);
                    modsMap.put(dm.modId(), proxy);
                    rootModsMap.put(dm.modId(), proxy);
                } else {
                    // Example: a genuine entry for "foo" was stored when "foo" was switched off;
                    // once it is back on, the current value is a proxy and an original exists, so
                    // the original is restored.
                    if (existing != null && Proxy.isProxyClass(existing.getClass()) && ORIGINAL_MODMENU_ENTRIES.containsKey(dm.modId())) {
                        Object orig = ORIGINAL_MODMENU_ENTRIES.get(dm.modId());
                        modsMap.put(dm.modId(), orig);
                        rootModsMap.put(dm.modId(), orig);
                    } else if (existing == null || Proxy.isProxyClass(existing.getClass())) {
                        Object proxy = buildModMenuProxy(modIface, dm, fallbackBridgeMod);
                        modsMap.put(dm.modId(), proxy);
                        rootModsMap.put(dm.modId(), proxy);
                    }
                }
            }

            // Runs after the disk loop, so ids already handled from the mods folder are skipped by
            // the containsKey check.
            for (AetherRuntimeHooks.LoadedModSummary dyn : AetherRuntimeHooks.getDynamicMods()) {
                if (!modsMap.containsKey(dyn.modId())) {
                    // The mod id doubles as the display name, and the jar path is shown inside the
                    // description.
                    ModToggleManager.DiscoveredModJar synthetic = new ModToggleManager.DiscoveredModJar(
                            dyn.modId(), dyn.modId(), dyn.version(),
                            "Dynamically hot-loaded via Aether-Bridge (" + dyn.jarPath() + ")",
                            List.of("Aether Hot-Loader"),
                            Path.of(dyn.jarPath()),
                            dyn.active()
                    );
                    Object proxy = buildModMenuProxy(modIface, synthetic, fallbackBridgeMod);
                    modsMap.put(dyn.modId(), proxy);
                    rootModsMap.put(dyn.modId(), proxy);
                }
            }

            // Invoked so the mod list recounts after entries were added or swapped. Any failure,
            // including the mod list being absent, ends the sync silently, and entries already
            // written stay in place.
            modMenuCls.getMethod("clearModCountCache").invoke(null);
        } catch (Throwable ignored) {}
    }

    /**
     * Builds a dynamic implementation of the mod list's interface that answers by method name from
     * the jar metadata. Enabled state is read on every call, so the OFF tag and status prefix
     * follow toggles without rebuilding the proxy.
     */
    private static Object buildModMenuProxy(Class<?> modIface, ModToggleManager.DiscoveredModJar meta, Object fallbackModForIcon) {
        return Proxy.newProxyInstance(
                modIface.getClassLoader(),
                new Class[]{modIface},
                (proxy, method, args) -> {
                    String mName = method.getName();
                    boolean on = ModToggleManager.isModEnabled(meta.modId());
                    String displayName = on ? meta.name() : meta.name() + " §c[OFF]";

                    return switch (mName) {
                        case "getId" -> meta.modId();
                        case "getName", "getTranslatedName" -> displayName;
                        // Plain string descriptions get a status prefix, while
                        // getFormattedDescription below returns the bare description without it.
                        case "getDescription", "getTranslatedDescription", "getSummary", "getTranslatedSummary" -> (on ? "§a[Active] §r" : "§c[Switched OFF] §r") + meta.description();
                        case "getFormattedDescription" -> class_2561.method_43470(meta.description());
                        case "getVersion" -> meta.version();
                        case "getPrefixedVersion" -> "v" + meta.version();
                        case "getAuthors" -> meta.authors();
                        case "getContributors" -> Collections.emptyMap();
                        case "getCredits" -> Collections.emptySortedMap();
                        case "getBadges" -> Collections.emptySet();
                        case "getLicense" -> Collections.emptySet();
                        case "getLinks" -> Collections.emptyMap();
                        case "getWebsite", "getIssueTracker", "getSource", "getParent", "getContact", "getUpdateChecker", "getUpdateInfo" -> null;
                        case "setUpdateChecker", "setUpdateInfo", "setChildHasUpdate" -> null;
                        case "isReal" -> true;
                        case "allowsUpdateChecks", "hasUpdate", "getChildHasUpdate", "isHidden" -> false;
                        case "getIcon" -> loadJarDynamicTextureOrFallback(meta, fallbackModForIcon, method, args);
                        // Equality is identity with the first argument, so two proxies for the
                        // same id are not equal even though hashCode matches.
                        case "equals" -> (proxy == (args != null && args.length > 0 ? args[0] : null));
                        case "hashCode" -> meta.modId().hashCode();
                        case "toString" -> "AetherModMenuProxy[" + meta.modId() + "]";
                        default -> {
                            // Interface default methods are run with their own bodies through a
                            // private lookup bound to the proxy; any other unlisted method returns
                            // null.
                            if (method.isDefault()) {
                                yield MethodHandles.privateLookupIn(modIface, MethodHandles.lookup())
                                        .unreflectSpecial(method, modIface)
                                        .bindTo(proxy)
                                        .invokeWithArguments(args != null ? args : new Object[0]);
                            }
                            yield null;
                        }
                    };
                }
        );
    }

    /**
     * Tries, in order, the icon named in the jar's fabric.mod.json, the fallback mod's own getIcon
     * with the original arguments, and finally a generated square. Nothing is cached, so each call
     * reopens the jar.
     */
    private static Object loadJarDynamicTextureOrFallback(ModToggleManager.DiscoveredModJar meta, Object fallbackMod, Method getIconMethod, Object[] args) {
        try {
            try (JarFile jf = new JarFile(meta.currentPath().toFile())) {
                ZipEntry fmj = jf.getEntry("fabric.mod.json");
                if (fmj != null) {
                    try (InputStream is = jf.getInputStream(fmj)) {
                        JsonObject root = JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                        if (root.has("icon") && root.get("icon").isJsonPrimitive()) {
                            // Only a string icon value is used, with leading slashes stripped:
                            // "/assets/foo/icon.png" becomes "assets/foo/icon.png"; any other form
                            // falls through to the fallbacks.
                            String iconRel = root.get("icon").getAsString().replaceFirst("^/+", "");
                            ZipEntry iconEntry = jf.getEntry(iconRel);
                            if (iconEntry != null) {
                                try (InputStream iconIn = jf.getInputStream(iconEntry)) {
                                    class_1011 img = class_1011.method_4309(iconIn);
                                    return new class_1043(() -> "aether_icon_" + meta.modId(), img);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Any failure reading the jar, parsing the JSON or decoding the image lands here.
        if (fallbackMod != null) {
            try {
                return getIconMethod.invoke(fallbackMod, args);
            } catch (Throwable ignored) {}
        }

        // A 16×16 image, so 256 pixels, each set to the same opaque colour, used when both earlier
        // sources fail.
        class_1011 fallbackImg = new class_1011(16, 16, true);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                fallbackImg.method_61941(x, y, 0xFF1BD96A);
        return new class_1043(() -> "aether_fallback_" + meta.modId(), fallbackImg);
    }

    /**
     * A new message replaces the old one and restarts the 4.5-second display window.
     */
    private static void showStatus(String msg) {
        statusBannerText = msg;
        statusBannerUntilMs = System.currentTimeMillis() + 4500L;
    }

    // ── WORLD-LESS CLIENT INTERCEPTION LAYER ──

    private static void handleLiveClientModToggle(String modId, boolean enable) {
        // The listener may be called from any thread. When method_18854 reports false the work is
        // queued with mc.execute; otherwise it runs inline. With no client, nothing is stashed or
        // restored.
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        if (!mc.method_18854()) {
            mc.execute(() -> handleLiveClientModToggleOnRenderThread(mc, modId, enable));
        } else {
            handleLiveClientModToggleOnRenderThread(mc, modId, enable);
        }
    }

    /**
     * Synchronized so the shared stash maps change one toggle at a time. The MaLiLib and vanilla
     * phases have separate try blocks, so a failure in the first, such as MaLiLib not being
     * present, does not skip the second.
     */
    private static synchronized void handleLiveClientModToggleOnRenderThread(class_310 mc, String modId, boolean enable) {
        // 1. Process MaLiLib Suspension
        try {
            ClassLoader cl = ModMenuIntegration.class.getClassLoader();
            Class<?> inputCls = Class.forName("fi.dy.masa.malilib.event.InputEventHandler", false, cl);
            Object keybindMgr = inputCls.getMethod("getKeybindManager").invoke(null);

            Class<?> renderCls = Class.forName("fi.dy.masa.malilib.event.RenderEventHandler", false, cl);
            Object renderMgr = renderCls.getMethod("getInstance").invoke(null);

            Class<?> tickCls = Class.forName("fi.dy.masa.malilib.event.TickHandler", false, cl);
            Object tickMgr = tickCls.getMethod("getInstance").invoke(null);

            Class<?> worldCls = Class.forName("fi.dy.masa.malilib.event.WorldLoadHandler", false, cl);
            Object worldMgr = worldCls.getMethod("getInstance").invoke(null);

            if (!enable) {
                // Repeated switch-offs append to the same stash list rather than starting a new
                // one.
                List<SuspendedListEntry> stashed = SUSPENDED_MALILIB.computeIfAbsent(modId, k -> new ArrayList<>());
                detachMatchingFromFields(modId, keybindMgr, stashed, "keybindProviders", "keyboardHandlers", "mouseHandlers");
                detachMatchingFromFields(modId, renderMgr, stashed, "overlayRenderers", "tooltipLastRenderers",
                        "worldPostDebugRenderers", "worldPreWeatherRenderers", "worldLastRenderers", "specialGuiRenderers");
                detachMatchingFromFields(modId, tickMgr, stashed, "clientTickHandlers");
                detachMatchingFromFields(modId, worldMgr, stashed, "worldLoadPreHandlers", "worldLoadPostHandlers");
            } else {
                // Restored handlers are appended at the end of their lists, and contains skips any
                // instance that is already present.
                List<SuspendedListEntry> stashed = SUSPENDED_MALILIB.remove(modId);
                if (stashed != null) {
                    for (SuspendedListEntry entry : stashed) {
                        if (!entry.targetList().contains(entry.handlerInstance())) {
                            entry.targetList().add(entry.handlerInstance());
                        }
                    }
                }
            }
            
            // Runs after both switch-off and switch-on so the key manager rebuilds its record of
            // which keys are in use.
            keybindMgr.getClass().getMethod("updateUsedKeys").invoke(keybindMgr);
        } catch (Throwable ignored) {}

        // 2. Process Minecraft Vanilla Keybindings (suspended by rebinding to the unknown key; the
        // options file still saves the stashed key, see KeyMappingSaveMixin)
        try {
            if (mc.field_1690 != null && mc.field_1690.field_1839 != null) {
                String lowerMod = modId.toLowerCase(Locale.ROOT);
                if (!enable) {
                    List<SuspendedKeybind> stashed = SUSPENDED_KEYBINDS.computeIfAbsent(modId, k -> new ArrayList<>());
                    for (class_304 km : mc.field_1690.field_1839) {
                        String keyName = km.method_1431().toLowerCase(Locale.ROOT);
                        // Find mod ID via owning class or key naming conventions
                        String owner = ModToggleManager.findOwningModId(km.getClass());
                        // A binding matches through its class's owning mod or through its name;
                        // for mod "Foo", "key.foo.open" and "foo.menu" match, but "key.foobar.x"
                        // does not.
                        if (modId.equalsIgnoreCase(owner) || keyName.contains("." + lowerMod + ".") || keyName.startsWith(lowerMod + ".")) {
                            class_3675.class_306 currentKey = KeyBindingHelper.getBoundKeyOf(km);
                            // Bindings already on the unknown key are skipped, so they are neither
                            // stashed nor touched on restore.
                            if (!class_3675.field_16237.equals(currentKey)) {
                                stashed.add(new SuspendedKeybind(km, currentKey));
                                // Release the binding and rebind it to the unknown key
                                km.method_23481(false);
                                km.method_1422(class_3675.field_16237);
                            }
                        }
                    }
                    // The lookup refresh is skipped when nothing has ever been stashed for this
                    // mod.
                    if (!stashed.isEmpty()) {
                        class_304.method_1426(); // Refresh global KeyMapping lookups
                    }
                } else {
                    // The whole stash is removed before restoring, so a second switch-on finds
                    // nothing and changes nothing.
                    List<SuspendedKeybind> restored = SUSPENDED_KEYBINDS.remove(modId);
                    if (restored != null && !restored.isEmpty()) {
                        for (SuspendedKeybind sk : restored) {
                            sk.mapping().method_1422(sk.boundKey());
                        }
                        class_304.method_1426();
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /** The key a switched-off mod's binding had before it was parked on the unknown key, or null. */
    public static class_3675.class_306 getSuspendedKey(class_304 mapping) {
        // Bindings are compared by identity, so only the exact stashed instance matches; if more
        // than one stash holds it, the first found in map order is returned.
        for (List<SuspendedKeybind> stashed : SUSPENDED_KEYBINDS.values()) {
            for (SuspendedKeybind sk : stashed) {
                if (sk.mapping() == mapping) return sk.boundKey();
            }
        }
        return null;
    }

    /**
     * Moves every item in the named list fields that belongs to modId into sink. Each field is
     * handled on its own: a missing field, a non-List value or a list that rejects removal ends
     * only that field.
     */
    private static void detachMatchingFromFields(String modId, Object managerInstance, List<SuspendedListEntry> sink, String... fieldNames) {
        if (managerInstance == null) return;
        for (String fn : fieldNames) {
            try {
                Field f = managerInstance.getClass().getDeclaredField(fn);
                f.setAccessible(true);
                Object val = f.get(managerInstance);
                if (val instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) val;
                    // Removal goes through the iterator, so the list can shrink while it is being
                    // walked.
                    Iterator<Object> it = list.iterator();
                    while (it.hasNext()) {
                        Object item = it.next();
                        if (item == null) continue;
                        
                        // The owning-mod lookup is tried first; if it fails, a class name
                        // containing the id as a package segment, such as ".minihud." for mod
                        // "minihud", also counts as a match.
                        String owner = ModToggleManager.findOwningModId(item.getClass());
                        if (modId.equalsIgnoreCase(owner)) {
                            sink.add(new SuspendedListEntry(list, item));
                            it.remove();
                        } else {
                            // Fallback to package prefix checking
                            if (item.getClass().getName().toLowerCase(Locale.ROOT).contains("." + modId.toLowerCase(Locale.ROOT) + ".")) {
                                sink.add(new SuspendedListEntry(list, item));
                                it.remove();
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
    }
}
