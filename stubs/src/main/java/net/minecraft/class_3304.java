// Stand-in for Minecraft's class_3304 (reloadable resource manager): serves the packs it holds (last added first),
// then the mods' own assets found on the class path and in the mods' jars.
package net.minecraft;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_3304 {
    private final class_3264 field_14294;
    public final List<class_3262> packs = new ArrayList<>();

    public class_3304(class_3264 type) {
        this.field_14294 = type;
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            class_7367<InputStream> s = packs.get(i).method_14405(field_14294, id);
            if (s != null) return Optional.of(new class_3298(packs.get(i), s));
        }
        // Minecraft's resource manager answers only from its packs, with mod assets reaching it as
        // packs; this one also falls back to a class-path lookup when no pack has the id.
        var url = class_3304.class.getClassLoader().getResource(field_14294.directory + "/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(null, url::openStream));
    }

    /** Console line "resource ns:path": prints which pack serves it. */
    public void print(String id) {
        Optional<class_3298> r = method_14486(class_2960.method_12829(id));
        String from = r.isEmpty() ? "not found" : "from " + (r.get().source() == null ? "mod assets" : r.get().source().method_56926().id());
        System.out.println("[RESOURCE] " + id + " " + from);
    }

    /** Every resource under DIR/&lt;namespace&gt;/dir ending with suffix: the mods' own, then the packs' (later wins). */
    public Map<class_2960, class_3298> listResources(String dir, String suffix) {
        Map<class_2960, class_3298> out = new LinkedHashMap<>();
        String top = field_14294.directory + "/";
        // Mod files are read straight from each mod's folder or jar, outside the pack list, and
        // any pack listing the same id overrides them, whereas Minecraft gets every listed
        // resource through its packs.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (Path root : mod.getOrigin().getPaths()) {
                try {
                    if (Files.isDirectory(root.resolve(top))) {
                        try (Stream<Path> s = Files.walk(root.resolve(top))) {
                            for (Path p : s.filter(Files::isRegularFile).toList()) {
                                class_2960 id = match(root.relativize(p).toString().replace('\\', '/'), dir, suffix);
                                if (id != null) out.putIfAbsent(id, new class_3298(null, () -> Files.newInputStream(p)));
                            }
                        }
                    } else if (Files.isRegularFile(root)) {
                        try (ZipFile zip = new ZipFile(root.toFile())) {
                            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                                class_2960 id = match(e.getName(), dir, suffix);
                                if (id == null || out.containsKey(id)) continue;
                                byte[] bytes = zip.getInputStream(e).readAllBytes();
                                out.put(id, new class_3298(null, () -> new java.io.ByteArrayInputStream(bytes)));
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        for (class_3262 pack : packs) {
            for (String ns : pack.method_14406(field_14294)) {
                pack.method_14408(field_14294, ns, dir, (id, s) -> {
                    if (id.method_12832().endsWith(suffix)) out.put(id, new class_3298(pack, s));
                });
            }
        }
        return out;
    }

    private class_2960 match(String name, String dir, String suffix) {
        String[] parts = name.split("/", 3);
        boolean ok = parts.length == 3 && parts[0].equals(field_14294.directory) && parts[2].startsWith(dir + "/") && name.endsWith(suffix);
        return ok ? class_2960.method_43902(parts[1], parts[2]) : null;
    }
}
