/*
 * Builds a complete sample mod jar on disk for the game-process tests. build writes the INIT
 * source with its version filled in to a temporary folder and compiles it with the system Java
 * compiler against the class path from classPath. It then gathers the compiled class, a
 * fabric.mod.json and the asset files into an ordered map and streams each entry into the jar. The
 * version string goes into both the metadata and the printed init line, so a test can tell which
 * build ran.
 */
package dev.aether.bridge;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

/**
 * Test helper: builds the sample Fabric mod jar "samplemod" (block samplemod:test_block with its item, lang,
 * blockstate, block model, a 16x16 texture, sounds.json with block.test_block.chime). Its main entrypoint is
 * compiled here from source, so the class exists only inside the jar.
 */
public final class SampleMod {
    /**
     * Source of the main entrypoint. build replaces the literal VERSION, so for version 1.0.0 the
     * printed line reads samplemod 1.0.0 initialized.
     */
    private static final String INIT = """
            package samplemod;
            import net.minecraft.*;
            public class SampleInit implements net.fabricmc.api.ModInitializer {
                public void onInitialize() {
                    class_2960 id = class_2960.method_60655("samplemod", "test_block");
                    class_5321<class_2248> bk = class_5321.method_29179(class_7924.field_41254, id);
                    class_5321<class_1792> ik = class_5321.method_29179(class_7924.field_41197, id);
                    class_2248 b = new class_2248(class_4970.class_2251.method_9637().method_63500(bk));
                    class_2378.method_39197(class_7923.field_41175, bk, b);
                    class_2378.method_39197(class_7923.field_41178, ik, new class_1747(b, new class_1792.class_1793().method_63686(ik)));
                    System.out.println("samplemod VERSION initialized");
                }
            }
            """;

    /** The test class path plus the folder or jar holding the host stand-in (the JUnit console may hide it). */
    private static String classPath() {
        try {
            // Finds the folder or jar that ModInitializer was loaded from and appends it to the
            // class path. If the class is absent or its location can't become a path, the catch
            // falls back to the plain class path.
            Path host = Path.of(Class.forName("net.fabricmc.api.ModInitializer").getProtectionDomain().getCodeSource().getLocation().toURI());
            return System.getProperty("java.class.path") + java.io.File.pathSeparator + host;
        } catch (Exception e) {
            return System.getProperty("java.class.path");
        }
    }

    /** Writes the jar (mod version {@code version}) to {@code jar} and returns it. */
    public static Path build(Path jar, String version) throws IOException {
        Path src = Files.createTempDirectory("samplemod-src");
        Path java = src.resolve("samplemod/SampleInit.java");
        Files.createDirectories(java.getParent());
        Files.writeString(java, INIT.replace("VERSION", version));
        // With null streams the compiler uses the standard ones and returns 0 only on success.
        // -proc:none skips annotation processing, and -d puts SampleInit.class under the source
        // folder, where it is read back below.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-proc:none",
                "-cp", classPath(), "-d", src.toString(), java.toString());
        if (rc != 0) throw new IOException("samplemod did not compile");
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // Fills all 256 pixels as a checkerboard: x is i % 16, y is i / 16, and an even x+y takes
        // the first colour. So i = 17 (x 1, y 1) gets the first colour and i = 18 (x 2, y 1) gets
        // the second.
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, (i / 16 + i % 16) % 2 == 0 ? 0xFF3366CC : 0xFFEEEE22);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Insertion-ordered, so the jar entries are written in the order they are put here, with
        // fabric.mod.json first.
        Map<String, byte[]> e = new LinkedHashMap<>();
        e.put("fabric.mod.json", ("{\"schemaVersion\":1,\"id\":\"samplemod\",\"version\":\"" + version
                + "\",\"name\":\"Sample Mod\",\"entrypoints\":{\"main\":[\"samplemod.SampleInit\"]}}").getBytes(StandardCharsets.UTF_8));
        e.put("samplemod/SampleInit.class", Files.readAllBytes(src.resolve("samplemod/SampleInit.class")));
        String a = "assets/samplemod/";
        e.put(a + "lang/en_us.json", "{\"block.samplemod.test_block\":\"Test Block\"}".getBytes(StandardCharsets.UTF_8));
        e.put(a + "blockstates/test_block.json", "{\"variants\":{\"\":{\"model\":\"samplemod:block/test_block\"}}}".getBytes(StandardCharsets.UTF_8));
        e.put(a + "models/block/test_block.json", "{\"parent\":\"minecraft:block/cube_all\",\"textures\":{\"all\":\"samplemod:block/test_block\"}}".getBytes(StandardCharsets.UTF_8));
        e.put(a + "textures/block/test_block.png", png.toByteArray());
        e.put(a + "sounds.json", "{\"block.test_block.chime\":{\"sounds\":[\"samplemod:block/chime\"]}}".getBytes(StandardCharsets.UTF_8));
        // The absolute form has a parent even for a bare file name, so the enclosing folders exist
        // before the jar is opened.
        Files.createDirectories(jar.toAbsolutePath().getParent());
        // The resources close in reverse order: the JarOutputStream finishes the zip's closing
        // records first, then the file stream closes.
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream j = new JarOutputStream(out)) {
            for (Map.Entry<String, byte[]> en : e.entrySet()) {
                j.putNextEntry(new JarEntry(en.getKey()));
                j.write(en.getValue());
                j.closeEntry();
            }
        }
        return jar;
    }
}
