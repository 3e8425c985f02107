/*
 * Finds newer Modrinth releases for the jars in the mods folder and installs them. A check hashes
 * each jar with SHA-512 and posts the hashes to the version_files and version_files/update
 * endpoints. It records a candidate in a shared static map for each mod whose latest Fabric
 * version for this game version has a different id from the installed file. The async update
 * methods take candidates from that map, download each primary file into the mods folder, remove
 * or queue removal of the replaced jar, and hotload enabled mods. Jars that stay locked are
 * tracked in memory and in a marker file, which the next check and a shutdown hook try to clear.
 */
package dev.aether.bridge.manage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.agent.api.AetherRuntimeHooks;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Modrinth automatic update engine.
 */
public final class ModrinthUpdater {
    private static final String USER_AGENT = "ProjectAetherBridge/0.3.0 (minecraft-modrinth-updater)";
    /**
     * Shared by every request. Redirects are followed, and only the connect phase has a 10 second
     * timeout because no request sets its own timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    private static final Gson GSON = new Gson();

    /**
     * currentVersion is Modrinth's version_number for the installed file when Modrinth knows it,
     * else the jar's own metadata version. wasDisabled makes the new file keep the .disabled
     * suffix.
     */
    public record UpdateCandidate(
            String modId,
            String modName,
            String currentVersion,
            String latestVersion,
            String downloadUrl,
            String newFileName,
            Path existingPath,
            boolean wasDisabled
    ) {}

    /**
     * On failure updatedCount is 0; a single-mod success reports 1.
     */
    public record UpdateResult(
            boolean success,
            int updatedCount,
            String message
    ) {}

    /**
     * Keyed by mod id. Each blocking check replaces the whole map, and each applied download
     * removes its entry; getCachedUpdates hands out a read-only view of this live map.
     */
    private static final Map<String, UpdateCandidate> AVAILABLE_UPDATES = new ConcurrentHashMap<>();
    /**
     * Old jars whose delete failed; only the shutdown hook drains this set.
     */
    private static final Set<Path> DEFERRED_DELETE_JARS = ConcurrentHashMap.newKeySet();
    /**
     * checking and lastCheckedEpochMs together decide whether checkUpdatesAsync may answer from
     * the cache.
     */
    private static volatile boolean checking = false;
    private static volatile long lastCheckedEpochMs = 0L;
    /**
     * Read and set only inside the synchronized ensureDeleteShutdownHook, so the hook is
     * registered at most once.
     */
    private static volatile boolean deleteHookInstalled = false;

    private ModrinthUpdater() {}

    /**
     * The result is sent as the game_versions filter; the fallback is used when no mod container
     * has the id minecraft.
     */
    public static String detectRunningMinecraftVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("1.21.11");
    }

    public static Map<String, UpdateCandidate> getCachedUpdates() {
        return Collections.unmodifiableMap(AVAILABLE_UPDATES);
    }

    public static UpdateCandidate getUpdateForMod(String modId) {
        return modId != null ? AVAILABLE_UPDATES.get(modId) : null;
    }

    public static boolean isChecking() {
        return checking;
    }

    public static CompletableFuture<Map<String, UpdateCandidate>> checkUpdatesAsync(boolean force) {
        // && binds tighter than ||, so the cache is used if a check is running, or if the last
        // check is under 30 s old and found updates. Example: a check 10 s ago that found nothing
        // still triggers a new check.
        if (!force && (checking || System.currentTimeMillis() - lastCheckedEpochMs < 30_000 && !AVAILABLE_UPDATES.isEmpty())) {
            return CompletableFuture.completedFuture(getCachedUpdates());
        }
        checking = true;
        return CompletableFuture.supplyAsync(() -> {
            try {
                return checkUpdatesBlocking(detectRunningMinecraftVersion());
            } catch (Exception e) {
                // Any failure yields the current cache instead of a failed future. The finally
                // block still stamps the time, so the failure counts toward the 30 s window.
                return getCachedUpdates();
            } finally {
                checking = false;
                lastCheckedEpochMs = System.currentTimeMillis();
            }
        });
    }

    /**
     * Synchronized so that concurrent checks and the update methods that call this never
     * interleave the clear and putAll. Marked jars are purged first so deleted leftovers are not
     * hashed.
     */
    public static synchronized Map<String, UpdateCandidate> checkUpdatesBlocking(String mcVersion) throws Exception {
        purgeSupersededIfUnlocked();
        Map<String, ModToggleManager.DiscoveredModJar> diskMods = ModToggleManager.scanModsFolder();
        if (diskMods.isEmpty()) {
            AVAILABLE_UPDATES.clear();
            return Collections.emptyMap();
        }

        // Keyed by hex digest, so two byte-identical jars collapse to one entry and the later one
        // scanned wins.
        Map<String, ModToggleManager.DiscoveredModJar> bySha512 = new LinkedHashMap<>();
        for (ModToggleManager.DiscoveredModJar dm : diskMods.values()) {
            if (Files.isRegularFile(dm.currentPath())) {
                bySha512.put(sha512Hex(dm.currentPath()), dm);
            }
        }
        if (bySha512.isEmpty()) {
            AVAILABLE_UPDATES.clear();
            return Collections.emptyMap();
        }

        // The same hashes array is reused in both request bodies.
        JsonArray hashesArr = new JsonArray();
        for (String h : bySha512.keySet()) {
            hashesArr.add(h);
        }

        JsonObject curReq = new JsonObject();
        curReq.add("hashes", hashesArr);
        curReq.addProperty("algorithm", "sha512");

        JsonObject updReq = new JsonObject();
        updReq.add("hashes", hashesArr);
        updReq.addProperty("algorithm", "sha512");
        JsonArray loaders = new JsonArray();
        loaders.add("fabric");
        updReq.add("loaders", loaders);
        JsonArray gameVers = new JsonArray();
        gameVers.add(mcVersion);
        updReq.add("game_versions", gameVers);

        // The API base can be redirected with the aether.modrinth.api system property.
        String api = System.getProperty("aether.modrinth.api", "https://api.modrinth.com/v2");
        // currentMap maps hash to the installed file's version, latestMap maps hash to the newest
        // matching version. Hashes Modrinth does not know are absent, so those jars are never
        // offered.
        JsonObject currentMap = postJson(api + "/version_files", curReq);
        JsonObject latestMap = postJson(api + "/version_files/update", updReq);

        Map<String, UpdateCandidate> found = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : latestMap.entrySet()) {
            String hash = entry.getKey();
            ModToggleManager.DiscoveredModJar dm = bySha512.get(hash);
            if (dm == null || !entry.getValue().isJsonObject()) continue;

            JsonObject latestVerObj = entry.getValue().getAsJsonObject();
            String latestId = latestVerObj.has("id") ? latestVerObj.get("id").getAsString() : "";

            String installedId = "";
            String installedVerNum = dm.version();
            if (currentMap.has(hash) && currentMap.get(hash).isJsonObject()) {
                JsonObject curObj = currentMap.getAsJsonObject(hash);
                if (curObj.has("id")) {
                    installedId = curObj.get("id").getAsString();
                }
                if (curObj.has("version_number")) {
                    installedVerNum = curObj.get("version_number").getAsString();
                }
            }

            // An installed id that is unknown stays empty, so any known latest id counts as an
            // update. Example: installed id abc with latest id abc is skipped.
            if (latestId.isEmpty() || latestId.equals(installedId)) {
                continue;
            }

            // A missing version_number, files or url field throws here. That ends the whole check
            // before the cache is touched.
            String latestVerNum = latestVerObj.get("version_number").getAsString();
            JsonObject primaryFile = selectPrimaryFile(latestVerObj.getAsJsonArray("files"));
            if (primaryFile == null) continue;

            UpdateCandidate cand = new UpdateCandidate(
                    dm.modId(),
                    dm.name(),
                    installedVerNum,
                    latestVerNum,
                    primaryFile.get("url").getAsString(),
                    primaryFile.get("filename").getAsString(),
                    dm.currentPath(),
                    !dm.fileEnabled()
            );
            // Keyed by mod id, so two jars declaring the same id leave only the last candidate.
            found.put(dm.modId(), cand);
        }

        // The cache is replaced only after both requests and the parsing succeeded, so an
        // exception above leaves the previous cache intact.
        AVAILABLE_UPDATES.clear();
        AVAILABLE_UPDATES.putAll(found);
        return getCachedUpdates();
    }

    public static CompletableFuture<UpdateResult> updateSingleModAsync(String modId) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A check runs only when the cache is empty; otherwise the cached candidate is
                // used as it is. An unknown modId also gets the already-latest message.
                if (AVAILABLE_UPDATES.isEmpty()) {
                    checkUpdatesBlocking(detectRunningMinecraftVersion());
                }
                UpdateCandidate cand = AVAILABLE_UPDATES.get(modId);
                if (cand == null) {
                    return new UpdateResult(false, 0, "'" + modId + "' is already on the latest compatible Modrinth release.");
                }

                applyCandidateDownload(cand);
                // Removed only after the download, move and old-jar handling finished without
                // throwing.
                AVAILABLE_UPDATES.remove(modId);
                return new UpdateResult(true, 1, "Updated '" + cand.modName() + "' (" + cand.currentVersion() + " -> " + cand.latestVersion() + ")!");
            } catch (Exception e) {
                return new UpdateResult(false, 0, "Update failed for '" + modId + "': " + e.getMessage());
            }
        });
    }

    public static CompletableFuture<UpdateResult> updateAllModsAsync() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Always re-checks first. The first failing download ends the loop: earlier
                // updates stay applied but the result reports failure with count 0.
                Map<String, UpdateCandidate> updates = checkUpdatesBlocking(detectRunningMinecraftVersion());
                if (updates.isEmpty()) {
                    return new UpdateResult(true, 0, "All mods are already up to date for Minecraft " + detectRunningMinecraftVersion() + "!");
                }

                int count = 0;
                // Copied because the returned map is a view of AVAILABLE_UPDATES, which the loop
                // modifies.
                for (UpdateCandidate cand : List.copyOf(updates.values())) {
                    applyCandidateDownload(cand);
                    AVAILABLE_UPDATES.remove(cand.modId());
                    count++;
                }
                return new UpdateResult(true, count, "Updated " + count + " mod(s) via Modrinth for MC " + detectRunningMinecraftVersion() + "!");
            } catch (Exception e) {
                return new UpdateResult(false, 0, "Bulk Modrinth update failed: " + e.getMessage());
            }
        });
    }

    /**
     * Steps run in order: the target name is validated, the file is downloaded to a .part sibling
     * and moved into place, the old jar is removed, and then the mod is hotloaded.
     */
    private static void applyCandidateDownload(UpdateCandidate cand) throws Exception {
        ensureDeleteShutdownHook();
        Path modsDir = ModToggleManager.getModsDirectory();
        Files.createDirectories(modsDir);
        String targetFileName = cand.wasDisabled() ? cand.newFileName() + ".disabled" : cand.newFileName();
        Path modsBase = modsDir.toAbsolutePath().normalize();
        Path newJarPath = modsBase.resolve(targetFileName).normalize();
        // Rejects names that normalize outside the mods folder or to the folder itself. For
        // example, ../x.jar resolves to the parent directory and throws before anything is
        // downloaded.
        if (!newJarPath.startsWith(modsBase) || newJarPath.equals(modsBase)) {
            throw new IOException("Invalid file name for '" + cand.modId() + "': " + cand.newFileName());
        }
        // A failed copy leaves only the .part file, never a truncated jar under the final name.
        Path tempDownload = newJarPath.resolveSibling(newJarPath.getFileName().toString() + ".part");

        HttpRequest req = HttpRequest.newBuilder(URI.create(cand.downloadUrl()))
                .header("User-Agent", USER_AGENT)
                .GET()
                .build();
        HttpResponse<InputStream> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofInputStream());
        // Redirects are already followed by the client, so only a final 200 is accepted.
        if (resp.statusCode() != 200) {
            throw new IOException("Modrinth CDN returned HTTP " + resp.statusCode());
        }
        try (InputStream in = resp.body()) {
            Files.copy(in, tempDownload, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(tempDownload, newJarPath, StandardCopyOption.REPLACE_EXISTING);

        Path oldPath = cand.existingPath().toAbsolutePath().normalize();
        // When the new file name equals the old one, the move already overwrote it and nothing is
        // deleted. A failed delete is queued both for this JVM's shutdown hook and in the marker
        // for the next check.
        if (!oldPath.equals(newJarPath) && Files.exists(oldPath)) {
            try {
                Files.deleteIfExists(oldPath);
            } catch (IOException windowsLocked) {
                DEFERRED_DELETE_JARS.add(oldPath);
                recordSupersededJarMarker(modsDir, oldPath);
            }
        }

        // Disabled and protected core mods are not hotloaded. Hotload errors are swallowed, so the
        // update still counts as applied.
        if (!cand.wasDisabled() && !ModToggleManager.isProtectedCoreMod(cand.modId())) {
            try {
                AetherRuntimeHooks.invokeHotload(newJarPath, "reload");
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Merges the old jar's bare file name into the marker's JSON array. The LinkedHashSet drops
     * duplicates and keeps order. Any read, parse or write error silently skips the record.
     */
    private static void recordSupersededJarMarker(Path modsDir, Path oldJarPath) {
        try {
            Path marker = modsDir.resolve(".aether-superseded.json");
            Set<String> paths = new LinkedHashSet<>();
            if (Files.exists(marker)) {
                JsonArray existing = JsonParser.parseString(Files.readString(marker, StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement el : existing) paths.add(el.getAsString());
            }
            paths.add(oldJarPath.getFileName().toString());
            JsonArray out = new JsonArray();
            paths.forEach(out::add);
            Files.writeString(marker, GSON.toJson(out), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }

    /**
     * Each listed file that exists is deleted. Names of files already gone are dropped, and names
     * still locked are written back. The marker is removed once nothing remains, and any parse or
     * IO error leaves it untouched.
     */
    public static void purgeSupersededIfUnlocked() {
        try {
            Path modsDir = ModToggleManager.getModsDirectory();
            Path marker = modsDir.resolve(".aether-superseded.json");
            if (!Files.exists(marker)) return;
            JsonArray arr = JsonParser.parseString(Files.readString(marker, StandardCharsets.UTF_8)).getAsJsonArray();
            JsonArray remaining = new JsonArray();
            for (JsonElement el : arr) {
                String fn = el.getAsString();
                Path p = modsDir.resolve(fn);
                if (Files.exists(p)) {
                    try {
                        Files.delete(p);
                    } catch (IOException stillLocked) {
                        remaining.add(fn);
                    }
                }
            }
            if (remaining.isEmpty()) {
                Files.deleteIfExists(marker);
            } else {
                Files.writeString(marker, GSON.toJson(remaining), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Registered lazily by the first download rather than at class load.
     */
    private static synchronized void ensureDeleteShutdownHook() {
        if (deleteHookInstalled) return;
        deleteHookInstalled = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (DEFERRED_DELETE_JARS.isEmpty()) return;
            List<String> delCmds = new ArrayList<>();
            // Locked jars get another delete attempt at JVM exit; those still locked become cmd
            // del commands.
            for (Path p : DEFERRED_DELETE_JARS) {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException locked) {
                    delCmds.add("del /f /q \"" + p.toAbsolutePath() + "\" >nul 2>&1");
                }
            }
            // On Windows, hand still-locked jars to a detached cmd that deletes them shortly after the JVM exits
            if (!delCmds.isEmpty() && System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
                try {
                    Path marker = ModToggleManager.getModsDirectory().resolve(".aether-superseded.json");
                    // The marker is deleted along with the jars, since the detached command
                    // removes what the marker listed.
                    delCmds.add("del /f /q \"" + marker.toAbsolutePath() + "\" >nul 2>&1");
                    // Joining with & runs every command regardless of whether the previous one
                    // succeeded.
                    String joined = "ping 127.0.0.1 -n 2 >nul & " + String.join(" & ", delCmds);
                    new ProcessBuilder("cmd.exe", "/c", joined).start();
                } catch (IOException ignored) {}
            }
        }, "Aether-SupersededJarCleanup"));
    }

    /**
     * Prefers the file flagged primary true and otherwise falls back to the first entry. It
     * returns null for a null or empty array, and a non-object first entry throws.
     */
    private static JsonObject selectPrimaryFile(JsonArray files) {
        if (files == null || files.isEmpty()) return null;
        for (JsonElement el : files) {
            if (el.isJsonObject() && el.getAsJsonObject().has("primary") && el.getAsJsonObject().get("primary").getAsBoolean()) {
                return el.getAsJsonObject();
            }
        }
        return files.get(0).getAsJsonObject();
    }

    /**
     * Any 2xx status is accepted, and the body must parse as a JSON object or an exception is
     * thrown.
     */
    private static JsonObject postJson(String url, JsonObject payload) throws IOException, InterruptedException {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .header("User-Agent", USER_AGENT)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload), StandardCharsets.UTF_8))
                .build();
        HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
            throw new IOException("Modrinth HTTP " + resp.statusCode());
        }
        return JsonParser.parseString(resp.body()).getAsJsonObject();
    }

    /**
     * Streams the file in 16 KiB chunks and returns lowercase hex, 128 characters for the 64-byte
     * digest. This matches the sha512 algorithm named in the request bodies.
     */
    private static String sha512Hex(Path file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        try (InputStream is = Files.newInputStream(file)) {
            byte[] buf = new byte[16384];
            int r;
            while ((r = is.read(buf)) > 0) {
                md.update(buf, 0, r);
            }
        }
        StringBuilder sb = new StringBuilder(128);
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
