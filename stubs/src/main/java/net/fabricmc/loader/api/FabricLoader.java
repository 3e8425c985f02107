// Stand-in for Fabric Loader's FabricLoader: game/config dirs, the mods found on the class path and in
// mods/*.jar (plus minecraft, java, fabricloader), and their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** The loader that defines game and mod classes (the Knot loader once the launcher made it). */
    public ClassLoader gameLoader = FabricLoader.class.getClassLoader();

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader(Path.of("").toAbsolutePath());
        return instance;
    }

    /** Called by the launcher: finds the mods for this game directory. */
    public static synchronized FabricLoader init(Path gameDir) {
        return instance = new FabricLoader(gameDir);
    }

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        // The Minecraft and Fabric Loader versions are fixed strings here, where Fabric Loader
        // detects the game version from the game jar.
        builtIn("minecraft", "Minecraft", "1.21.11");
        builtIn("java", "Java", System.getProperty("java.specification.version"));
        builtIn("fabricloader", "Fabric Loader", "0.17.3");
        try {
            for (String name : List.of("fabric.mod.json", "standin/mods.json")) {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources(name))) {
                    Path origin = url.getProtocol().equals("jar")
                            ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                            : Path.of(url.toURI()).getParent().resolve(name.contains("/") ? ".." : ".").normalize();
                    try (InputStream in = url.openStream()) {
                        add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)), origin);
                    }
                }
            }
            for (Path jar : modJars()) {
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    var entry = zip.getEntry("fabric.mod.json");
                    // Only each jar's top-level fabric.mod.json is read; jars nested inside it
                    // under "jars" are not loaded, unlike Fabric Loader.
                    if (entry != null) add(JsonParser.parseReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)), jar);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the mods' fabric.mod.json", e);
        }
    }

    private void builtIn(String id, String name, String version) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("version", version);
        add(o, null);
    }

    private void add(JsonElement json, Path origin) {
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(j -> add(j, origin));
            return;
        }
        ModMetadata meta = new ModMetadata(json.getAsJsonObject());
        mods.putIfAbsent(meta.getId(), new ModContainer(meta, origin == null ? List.of() : List.of(origin)));
    }

    /** The enabled jars in DIR/mods, sorted by name. */
    public List<Path> modJars() {
        Path dir = gameDir.resolve("mods");
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".jar")).sorted().toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    /** New instances of every mod's entrypoint classes for key, loaded by the game loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String cls : mod.getMetadata().getStrings("entrypoints", key)) {
                try {
                    // Each call builds fresh instances through the no-argument constructor; Fabric
                    // Loader's default language adapter also accepts Class::field and
                    // Class::method references, which here end in the IllegalStateException below.
                    out.add(type.cast(Class.forName(cls, true, gameLoader).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create " + key + " entrypoint " + cls + " of " + mod.getMetadata().getId(), e);
                }
            }
        }
        return out;
    }
}
