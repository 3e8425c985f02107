/*
 * Tracks whether each mod in the game's mods folder is on or off, both live for the running
 * session and on disk, by renaming jars between .jar and .jar.disabled. scanModsFolder reads every
 * jar's fabric.mod.json into a short-lived cache that the resolve, query, toggle, suggest and
 * reload methods share. Session overrides take precedence over disk state in isModEnabled. Pausing
 * and resuming go through AetherEventTracker, while loading, unloading and reloading classes go
 * through AetherRuntimeHooks.invokeHotload. A rename that fails during the session is queued and
 * retried by a shutdown hook that the first non-protected toggle registers.
 */
package dev.aether.bridge.manage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.agent.api.AetherRuntimeHooks;
import dev.aether.agent.loader.AetherEventTracker;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Core engine for live mod enabling/disabling.
 *
 * <p>For every JAR on disk:
 * <ul>
 *   <li><b>Enabled</b> — {@code modid.jar} in {@code mods/}</li>
 *   <li><b>Disabled</b> — {@code modid.jar.disabled} in {@code mods/}</li>
 * </ul>
 *
 * <p>JARs that cannot be renamed while in use are renamed on exit instead.
 */
public final class ModToggleManager {

    /** Core mods and libraries — never toggled. */
    private static final Set<String> PROTECTED_CORE_MODS = Set.of(
            "minecraft",
            "java",
            "fabricloader",
            "mixinextras",
            "fabric-api",
            "modmenu",
            "aether-bridge",
            "aether-mixin-compat",
            "sodium",
            "indium",
            "iris",
            "ferritecore",
            "malilib",
            "ukulib",
            "walksylib"
    );

    /**
     * One jar found in mods/, with metadata from its fabric.mod.json or fallback values from
     * readJarMetadata; fileEnabled is true for a .jar name and false for a .jar.disabled name.
     */
    public record DiscoveredModJar(
            String modId,
            String name,
            String version,
            String description,
            List<String> authors,
            Path currentPath,
            boolean fileEnabled
    ) {}

    /**
     * Outcome of setModEnabled; a refused protected mod reports success false but nowEnabled true,
     * and message is the text shown to the user.
     */
    public record ToggleActionResult(
            boolean success,
            boolean nowEnabled,
            String modId,
            String message
    ) {}

    /**
     * Per-session on/off state keyed by exact mod id; it wins over every other source in
     * isModEnabled and is never written to disk.
     */
    private static final Map<String, Boolean> SESSION_OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Mod id mapped to the jar path whose rename to .disabled failed; the shutdown hook drains it,
     * and re-enabling the mod removes its entry.
     */
    private static final Map<String, Path> PENDING_DISABLE_ON_EXIT = new ConcurrentHashMap<>();
    /** Last-seen JAR mtime per mod — used to detect on-disk replacement. */
    private static final Map<String, Long> LAST_SEEN_JAR_MTIME = new ConcurrentHashMap<>();
    /**
     * Last scan result, replaced as a whole unmodifiable map so readers never see a half-built
     * scan.
     */
    private static volatile Map<String, DiscoveredModJar> cachedDiskMods = Collections.emptyMap();
    /**
     * Epoch milliseconds until which cachedDiskMods may be reused; 0 forces the next call to
     * rescan.
     */
    private static volatile long cachedDiskModsUntilMs = 0L;
    /**
     * Optional callback given (modId, enabled) for each on/off change made here.
     */
    private static volatile BiConsumer<String, Boolean> clientToggleListener;
    /**
     * Together with the synchronized ensureShutdownHook, this makes sure only one hook thread is
     * ever added.
     */
    private static volatile boolean shutdownHookRegistered = false;

    private ModToggleManager() {}

    /**
     * A deadline of 0 is always below the current time, so the next scanModsFolder call rereads
     * the folder.
     */
    public static void invalidateDiskCache() {
        cachedDiskModsUntilMs = 0L;
    }

    public static void setClientToggleListener(BiConsumer<String, Boolean> listener) {
        clientToggleListener = listener;
    }

    /**
     * A null id counts as protected, so setModEnabled refuses a null or blank input that resolves
     * to null. For example, "fabric-rendering-v1" is protected, but "fabric-language-kotlin" is
     * not.
     */
    public static boolean isProtectedCoreMod(String modId) {
        if (modId == null) return true;
        if (PROTECTED_CORE_MODS.contains(modId)) return true;
        // Other fabric-* modules are core libraries; fabric-language-kotlin stays manageable
        return modId.startsWith("fabric-") && !modId.equals("fabric-language-kotlin");
    }

    public static Path getModsDirectory() {
        // The path is absolute and normalised, so callers resolve file names against a stable mods
        // directory.
        return FabricLoader.getInstance().getGameDir().resolve("mods").toAbsolutePath().normalize();
    }

    /**
     * The cache is reused within 2 s of the last scan only when it is non-empty, so an empty or
     * missing folder is rescanned on every call.
     */
    public static Map<String, DiscoveredModJar> scanModsFolder() {
        long now = System.currentTimeMillis();
        if (now < cachedDiskModsUntilMs && !cachedDiskMods.isEmpty()) {
            return cachedDiskMods;
        }
        Map<String, DiscoveredModJar> out = new LinkedHashMap<>();
        Path modsDir = getModsDirectory();
        // A missing folder returns a fresh empty map without touching the cache or its deadline.
        if (!Files.isDirectory(modsDir)) return out;

        try (Stream<Path> stream = Files.list(modsDir)) {
            List<Path> files = stream.filter(Files::isRegularFile).toList();
            for (Path p : files) {
                String fn = p.getFileName().toString();
                boolean isJar = fn.endsWith(".jar");
                // A name ending in .jar.disabled does not end in .jar, so exactly one of the two
                // flags is set for any accepted file.
                boolean isDisabled = fn.endsWith(".jar.disabled");
                if (!isJar && !isDisabled) continue;

                DiscoveredModJar parsed = readJarMetadata(p, isJar);
                if (parsed != null) {
                    // Entries are keyed by mod id, so when two jars declare the same id, the one
                    // listed later replaces the earlier one.
                    out.put(parsed.modId(), parsed);
                }
            }
        } catch (IOException ignored) {
        }
        // This is also reached after a listing error, and the partial map is then cached like a
        // full one.
        cachedDiskMods = Collections.unmodifiableMap(out);
        // For example, a scan at 10,000 ms is reused until the clock reaches 12,000 ms.
        cachedDiskModsUntilMs = now + 2000L;
        return cachedDiskMods;
    }

    /**
     * Resolves a mod id from a mod id, jar filename, disabled-jar name, or path.
     */
    public static String resolveModIdFromInput(String modIdOrFile) {
        // Null or blank input gives null, which isProtectedCoreMod treats as protected.
        if (modIdOrFile == null || modIdOrFile.isBlank()) return null;
        String trimmed = modIdOrFile.trim();
        Map<String, DiscoveredModJar> disk = scanModsFolder();
        if (disk.containsKey(trimmed)) return trimmed;
        // Only the last path element counts, so "mods/foo.jar.disabled" becomes "foo.jar.disabled"
        // here and "foo.jar" on the next line.
        String baseName = Path.of(trimmed).getFileName().toString();
        String cleanJar = baseName.replaceAll("(?i)\\.disabled$", "");
        // Both sides drop a trailing .disabled ignoring case, so the input "Foo.JAR.disabled"
        // matches a file named foo.jar or foo.jar.disabled. The first matching entry in scan order
        // returns its declared id.
        for (DiscoveredModJar dm : disk.values()) {
            String dmFile = dm.currentPath().getFileName().toString()
                    .replaceAll("(?i)\\.disabled$", "");
            if (dm.modId().equalsIgnoreCase(trimmed)
                    || dmFile.equalsIgnoreCase(cleanJar)) {
                return dm.modId();
            }
        }
        // Unmatched input comes back trimmed as given, so callers can still act on a mod that has
        // no jar in the folder.
        return trimmed;
    }

    /**
     * Precedence is: session override, then inactive in the tracker means off, then an active
     * dynamic load means on, then the on-disk file name, and finally whether Fabric loaded the mod
     * at startup.
     */
    public static boolean isModEnabled(String modId) {
        if (modId == null) return false;
        Boolean sessionState = SESSION_OVERRIDES.get(modId);
        if (sessionState != null) return sessionState;
        // an inactive mod is always disabled, regardless of .jar.disabled on disk
        if (!AetherEventTracker.isModActive(modId)) return false;
        // An active dynamic load counts as enabled.
        for (AetherRuntimeHooks.LoadedModSummary dyn : AetherRuntimeHooks.getDynamicMods()) {
            // The dynamic match ignores case, while the session and disk lookups use the exact id.
            if (dyn.modId().equalsIgnoreCase(modId) && dyn.active()) {
                return true;
            }
        }
        DiscoveredModJar disk = scanModsFolder().get(modId);
        if (disk != null) return disk.fileEnabled();
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    /**
     * Resolves the Fabric mod id that owns a class via code-source JAR, then namespace fallback.
     */
    public static String findOwningModId(Class<?> cls) {
        // The class's code-source location is compared with each non-protected mod's origin paths,
        // and the first mod whose path equals it wins.
        if (cls == null) return null;
        try {
            ProtectionDomain pd = cls.getProtectionDomain();
            if (pd != null && pd.getCodeSource() != null && pd.getCodeSource().getLocation() != null) {
                Path loc = Path.of(pd.getCodeSource().getLocation().toURI())
                        .toAbsolutePath().normalize();
                for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
                    String id = container.getMetadata().getId();
                    if (isProtectedCoreMod(id)) continue;
                    for (Path originPath : container.getOrigin().getPaths()) {
                        if (originPath.toAbsolutePath().normalize().equals(loc)) {
                            return id;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // If the first pass finds nothing or throws, the fallback requires the lowercased class
        // name to contain the id as a whole package segment. For example, com.example.mymod.Foo
        // matches "mymod" but not "mymodextra".
        String lowerClassName = cls.getName().toLowerCase(Locale.ROOT);
        for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
            String id = container.getMetadata().getId();
            if (isProtectedCoreMod(id)) continue;
            if (lowerClassName.contains("." + id.toLowerCase(Locale.ROOT) + ".")) {
                return id;
            }
        }
        return null;
    }

    /**
     * The method is synchronized, so renames and session updates from two toggles cannot
     * interleave. The cache is invalidated first, so both the resolution and the lookup see
     * current file names.
     */
    public static synchronized ToggleActionResult setModEnabled(String rawModIdOrFile, boolean enable) {
        invalidateDiskCache();
        String modId = resolveModIdFromInput(rawModIdOrFile);
        // A protected or unresolvable id is refused before the shutdown hook is registered or
        // anything is changed.
        if (isProtectedCoreMod(modId)) {
            return new ToggleActionResult(false, true, modId, "Core / engine library cannot be disabled.");
        }

        ensureShutdownHook();

        // This is null for a mod with no jar in the folder; only session state then changes.
        DiscoveredModJar disk = scanModsFolder().get(modId);

        if (enable) {
        Path jarToLoad = null;
        if (disk != null) {
            Path cur = disk.currentPath();
            String fn = cur.getFileName().toString();
            // For example, "foo.jar.disabled" becomes "foo.jar" by cutting the 9-character suffix,
            // and REPLACE_EXISTING overwrites an existing foo.jar.
            if (fn.endsWith(".jar.disabled")) {
                Path enabledPath = cur.resolveSibling(
                        fn.substring(0, fn.length() - ".disabled".length()));
                try {
                    Files.move(cur, enabledPath, StandardCopyOption.REPLACE_EXISTING);
                    jarToLoad = enabledPath;
                } catch (IOException e) {
                    // Returning here, before the session map is touched, keeps the mod reported as
                    // off.
                    return new ToggleActionResult(false, false, modId,
                            "Failed renaming .jar.disabled: " + e.getMessage());
                }
            } else {
                jarToLoad = cur;
            }
        }

        // Set only once the file is enabled, so a failed rename leaves the mod off.
        // Enabling cancels a rename to .disabled that is still queued for exit.
        PENDING_DISABLE_ON_EXIT.remove(modId);
        SESSION_OVERRIDES.put(modId, true);
        // Resumes the mod's event handling that pauseMod suspended.
        AetherEventTracker.resumeMod(modId);
        // The listener is read once into a local, so a concurrent setClientToggleListener cannot
        // change it between the check and the call.
        BiConsumer<String, Boolean> listener = clientToggleListener;
        if (listener != null) listener.accept(modId, true);

        // Hot-loading happens only for an existing jar that Fabric did not load at startup; a
        // startup mod just has its session state switched back on.
        if (jarToLoad != null && Files.exists(jarToLoad)
                && !FabricLoader.getInstance().isModLoaded(modId)) {
            try {
                AetherRuntimeHooks.HotloadResult res = AetherRuntimeHooks.invokeHotload(jarToLoad, "load");
                // A failed or throwing hot-load still ends in the plain success result below,
                // since the session state is already on.
                if (res.success()) {
                    return new ToggleActionResult(true, true, modId,
                            "Switched ON & live hot-loaded '" + modId + "' in " + res.elapsedMs() + "ms!");
                }
            } catch (Exception ignored) {
            }
        }
        return new ToggleActionResult(true, true, modId,
                "Switched '" + modId + "' ON (hotkeys, Mixins & overlays restored)!");
        }

        // ── DISABLE ──
        SESSION_OVERRIDES.put(modId, false);
        // Pausing and notifying happen before any unload or rename, so the mod is off for the
        // session even if those steps fail.
        AetherEventTracker.pauseMod(modId);
        BiConsumer<String, Boolean> listener = clientToggleListener;
        if (listener != null) listener.accept(modId, false);

        // Only the first dynamic entry whose id matches ignoring case is unloaded, and the
        // hot-load call receives the mod id wrapped as a Path.
        boolean wasDynamic = false;
        long unloadMs = 0L;
        for (AetherRuntimeHooks.LoadedModSummary dyn : AetherRuntimeHooks.getDynamicMods()) {
            if (dyn.modId().equalsIgnoreCase(modId)) {
                try {
                    AetherRuntimeHooks.HotloadResult res =
                            AetherRuntimeHooks.invokeHotload(Path.of(modId), "unload");
                    // wasDynamic only selects the success message; an unload failure does not stop
                    // the disable.
                    wasDynamic = res.success();
                    unloadMs = res.elapsedMs();
                } catch (Exception ignored) {
                }
                break;
            }
        }

        // Only a file that is currently enabled is renamed, for example foo.jar to
        // foo.jar.disabled.
        if (disk != null && disk.fileEnabled()) {
            Path cur = disk.currentPath();
            Path disabledPath = cur.resolveSibling(cur.getFileName().toString() + ".disabled");
            try {
                Files.move(cur, disabledPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException lockedOnWindows) {
                // The result still reports success, and the shutdown hook retries this rename at
                // exit.
                PENDING_DISABLE_ON_EXIT.put(modId, cur);
            }
        }

        if (wasDynamic) {
            return new ToggleActionResult(true, false, modId,
                    "Switched OFF & live-unloaded '" + modId + "' in " + unloadMs + "ms!");
        }
        return new ToggleActionResult(true, false, modId,
                "Switched OFF '" + modId + "' live (hotkeys, Mixins & overlays suspended)!");
    }

    /**
     * Live reload of a single mod, or of everything when {@code targetOrEmpty} is blank:
     * dynamic mods are reloaded, new enabled JARs in {@code mods/} are loaded and
     * loaded JARs with a newer mtime are reloaded.
     */
    public static AetherRuntimeHooks.HotloadResult hotReloadByTarget(String targetOrEmpty) throws Exception {
        long t0 = System.nanoTime();
        List<AetherRuntimeHooks.LoadedModSummary> dynMods = AetherRuntimeHooks.getDynamicMods();

        if (targetOrEmpty != null && !targetOrEmpty.isBlank()) {
            String trimmed = targetOrEmpty.trim();
            // Only an explicit false override is flipped, so reloading a session-disabled mod
            // switches it back on and notifies the listener; mods without an override are left
            // alone.
            if (Boolean.FALSE.equals(SESSION_OVERRIDES.get(trimmed))) {
                SESSION_OVERRIDES.put(trimmed, true);
                AetherEventTracker.resumeMod(trimmed);
                BiConsumer<String, Boolean> listener = clientToggleListener;
                if (listener != null) listener.accept(trimmed, true);
            }
            // Targets are tried in order: dynamic id ignoring case, exact disk id, file name with
            // or without .jar ignoring case, then a plain path.
            for (AetherRuntimeHooks.LoadedModSummary dyn : dynMods) {
                if (dyn.modId().equalsIgnoreCase(trimmed)) {
                    return AetherRuntimeHooks.invokeHotload(Path.of(dyn.jarPath()), "reload");
                }
            }
            Map<String, DiscoveredModJar> diskMods = scanModsFolder();
            DiscoveredModJar byId = diskMods.get(trimmed);
            if (byId != null) {
                return AetherRuntimeHooks.invokeHotload(byId.currentPath(), "reload");
            }
            for (DiscoveredModJar dm : diskMods.values()) {
                String fn = dm.currentPath().getFileName().toString();
                // For example, target "foo" matches foo.jar, but a .jar.disabled file matches only
                // when its full name is given.
                if (fn.equalsIgnoreCase(trimmed) || fn.equalsIgnoreCase(trimmed + ".jar")) {
                    return AetherRuntimeHooks.invokeHotload(dm.currentPath(), "reload");
                }
            }
            // Last resort: treat token as a path on disk.
            Path candidate = Path.of(trimmed);
            if (!Files.exists(candidate)) {
                // For example, "foo" with no such path in the working directory becomes
                // mods/foo.jar if that file exists; otherwise the original path is passed on
                // unchanged.
                Path inMods = getModsDirectory().resolve(trimmed.endsWith(".jar") ? trimmed : trimmed + ".jar");
                if (Files.exists(inMods)) candidate = inMods;
            }
            return AetherRuntimeHooks.invokeHotload(candidate, "reload");
        }

        // ── ALL mods: mtime rescan + live reload ──
        int reloadedDyn = 0, newlyLoaded = 0, redefinedBoot = 0;
        // 1) Reload all dynamically loaded mods.
        for (AetherRuntimeHooks.LoadedModSummary dyn : dynMods) {
            // Exceptions from invokeHotload are not caught in this method and abort the whole run.
            AetherRuntimeHooks.HotloadResult r =
                    AetherRuntimeHooks.invokeHotload(Path.of(dyn.jarPath()), "reload");
            if (r.success()) reloadedDyn++;
        }
        // 2) Load newly dropped JARs; reload loaded mods whose JAR mtime increased.
        Set<String> dynIds = new HashSet<>();
        // The dynamic list is read again after step 1, so the ids reflect the state after those
        // reloads.
        for (AetherRuntimeHooks.LoadedModSummary d : AetherRuntimeHooks.getDynamicMods()) {
            dynIds.add(d.modId());
        }
        for (DiscoveredModJar dm : scanModsFolder().values()) {
            if (!dm.fileEnabled()) continue;
            if (isProtectedCoreMod(dm.modId())) continue;
            // An I/O error reading the timestamp propagates and ends the run.
            long mtime = Files.getLastModifiedTime(dm.currentPath()).toMillis();
            // put returns the previous value, so a jar seen for the first time only records its
            // mtime. For example, a recorded 1000 followed by a rewrite at 5000 triggers a reload
            // on the next run.
            Long prevMtime = LAST_SEEN_JAR_MTIME.put(dm.modId(), mtime);
            // Mods that are already loaded are only ever reloaded here, never loaded a second
            // time.
            if (FabricLoader.getInstance().isModLoaded(dm.modId()) || dynIds.contains(dm.modId())) {
                if (prevMtime != null && mtime > prevMtime) {
                    AetherRuntimeHooks.HotloadResult r =
                            AetherRuntimeHooks.invokeHotload(dm.currentPath(), "reload");
                    if (r.success()) redefinedBoot++;
                }
                continue;
            }
            // Every remaining enabled, unprotected, unloaded jar gets a load attempt, and one that
            // fails is attempted again on the next run.
            AetherRuntimeHooks.HotloadResult r =
                    AetherRuntimeHooks.invokeHotload(dm.currentPath(), "load");
            if (r.success()) newlyLoaded++;
        }

        // The elapsed time is clamped to at least 1 ms, so the message never shows 0.
        long ms = Math.max(1L, (System.nanoTime() - t0) / 1_000_000L);
        if (reloadedDyn == 0 && newlyLoaded == 0 && redefinedBoot == 0) {
            // Configs are refreshed only when no reload or load succeeded.
            boolean cfgSynced = refreshLiveMalilibConfigs();
            return new AetherRuntimeHooks.HotloadResult(
                    true, "all", "reload",
                    cfgSynced
                            ? "Scanned mods/ & refreshed live MaLiLib configs/keybinds in " + ms + "ms (all JARs up-to-date)."
                            : "Scanned mods/ in " + ms + "ms (all JARs up-to-date; drop a new .jar into mods/ or use /hotreload <mod>).",
                    ms);
        }
        // Failed calls are simply not counted; if none succeeded, the up-to-date branch above
        // answers instead.
        return new AetherRuntimeHooks.HotloadResult(
                true, "all", "reload",
                String.format("Hot-reload complete in %dms (%d new JARs loaded, %d dynamic reloaded, %d boot JARs updated)!",
                        ms, newlyLoaded, reloadedDyn, redefinedBoot), ms);
    }
    /**
     * Dynamic ids come first, then disk ids, then Fabric ids; the LinkedHashSet keeps each id at
     * its first position, and only the disk and Fabric ids are filtered for protection.
     */
    public static List<String> suggestModIdsAndJars() {
        Set<String> suggestions = new LinkedHashSet<>();
        for (AetherRuntimeHooks.LoadedModSummary dyn : AetherRuntimeHooks.getDynamicMods()) {
            suggestions.add(dyn.modId());
        }
        for (Map.Entry<String, DiscoveredModJar> e : scanModsFolder().entrySet()) {
            if (!isProtectedCoreMod(e.getKey())) suggestions.add(e.getKey());
        }
        for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
            String id = container.getMetadata().getId();
            if (!isProtectedCoreMod(id)) suggestions.add(id);
        }
        return new ArrayList<>(suggestions);
    }

    private static DiscoveredModJar readJarMetadata(Path jarPath, boolean fileEnabled) {
        String fn = jarPath.getFileName().toString();
        // For example, "My Mod-1.2.jar.disabled" becomes "My Mod-1.2", then "my mod-1.2", then
        // "my-mod-1-2".
        String fallbackId = fn.replaceAll("(?i)\\.jar(\\.disabled)?$", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_-]", "-");

        try (JarFile jf = new JarFile(jarPath.toFile())) {
            ZipEntry entry = jf.getEntry("fabric.mod.json");
            // A jar without fabric.mod.json is still listed under its file-name id with
            // placeholder metadata.
            if (entry == null) {
                return new DiscoveredModJar(fallbackId, fn, "0.0.0", "Mod Archive",
                        List.of(), jarPath, fileEnabled);
            }
            try (InputStream is = jf.getInputStream(entry)) {
                JsonObject root = JsonParser.parseString(
                        new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // Missing fields fall back as follows: id to the file-name id, name to the id,
                // version to "1.0.0" and description to empty.
                String id = root.has("id") ? root.get("id").getAsString() : fallbackId;
                String name = root.has("name") ? root.get("name").getAsString() : id;
                String ver = root.has("version") ? root.get("version").getAsString() : "1.0.0";
                String desc = root.has("description") ? root.get("description").getAsString() : "";
                List<String> authors = new ArrayList<>();
                // Authors may be plain strings or objects with a name field; any other entries are
                // skipped.
                if (root.has("authors") && root.get("authors").isJsonArray()) {
                    JsonArray arr = root.getAsJsonArray("authors");
                    for (JsonElement el : arr) {
                        if (el.isJsonPrimitive()) authors.add(el.getAsString());
                        else if (el.isJsonObject() && el.getAsJsonObject().has("name")) {
                            authors.add(el.getAsJsonObject().get("name").getAsString());
                        }
                    }
                }
                return new DiscoveredModJar(id, name, ver, desc, authors, jarPath, fileEnabled);
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable jar, bad JSON or a non-string field, yields the
            // same fallback record, so the file stays listed and toggleable.
            return new DiscoveredModJar(fallbackId, fn, "0.0.0", "Mod Archive",
                    List.of(), jarPath, fileEnabled);
        }
    }

    private static synchronized void ensureShutdownHook() {
        if (shutdownHookRegistered) return;
        shutdownHookRegistered = true;
        // The hook reads the queue only at exit, so entries that re-enabling removes during the
        // session are never renamed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (PENDING_DISABLE_ON_EXIT.isEmpty()) return;
            List<String> moveCmds = new ArrayList<>();
            // Each queued jar gets one more rename attempt, and each one that still fails becomes
            // a cmd move command.
            for (Path jar : PENDING_DISABLE_ON_EXIT.values()) {
                Path disabled = jar.resolveSibling(jar.getFileName().toString() + ".disabled");
                try {
                    Files.move(jar, disabled, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException stillLocked) {
                    moveCmds.add("move /y \"" + jar.toAbsolutePath() + "\" \""
                            + disabled.toAbsolutePath() + "\" >nul 2>&1");
                }
            }
            // The commands run only when the OS name contains "win"; elsewhere the renames that
            // still fail are dropped.
            if (!moveCmds.isEmpty() && System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
                try {
                    // Joining with & runs each command after the previous one whatever its
                    // outcome, so the moves start only once the ping ends. The hook starts the
                    // process and does not wait for it.
                    String joined = "ping 127.0.0.1 -n 2 >nul & " + String.join(" & ", moveCmds);
                    new ProcessBuilder("cmd.exe", "/c", joined).start();
                } catch (IOException ignored) {
                }
            }
        }, "Aether-DeferredModDisable"));
    }

    /**
     * Best-effort reload of MaLiLib configs and keybind state via reflection.
     *
     * @return true when any refresh hook was invoked
     */
    private static boolean refreshLiveMalilibConfigs() {
        // The two refresh attempts are independent, and each loads its class from this class's
        // loader without initialising it.
        boolean synced = false;
        ClassLoader cl = ModToggleManager.class.getClassLoader();
        try {
            Class<?> cfgMgr = Class.forName("fi.dy.masa.malilib.config.ConfigManager", false, cl);
            Object instance = cfgMgr.getMethod("getInstance").invoke(null);
            if (instance != null) {
                // synced becomes true only after the call returns; any throwable, including the
                // class being absent, just skips that attempt.
                cfgMgr.getMethod("loadAllConfigs").invoke(instance);
                synced = true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Class<?> inputHandler = Class.forName("fi.dy.masa.malilib.event.InputEventHandler", false, cl);
            Object kbMgr = inputHandler.getMethod("getKeybindManager").invoke(null);
            if (kbMgr != null) {
                // The method is looked up on the runtime class of the returned object.
                kbMgr.getClass().getMethod("updateUsedKeys").invoke(kbMgr);
                synced = true;
            }
        } catch (Throwable ignored) {
        }
        return synced;
    }
}
