// Stand-in for Fabric Loader's Knot launcher: --gameDir, log tee to logs/latest.log, mod discovery, the Knot
// class loader with the real Mixin library, then the main and client/server entrypoints and the game's main.
package net.fabricmc.loader.impl.launch.knot;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

final class Knot {
    private static Logger log;

    static void launch(String[] args, boolean client) {
        try {
            Path gameDir = Path.of("");
            for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            gameDir = gameDir.toAbsolutePath().normalize();
            Files.createDirectories(gameDir.resolve("logs"));
            OutputStream file = Files.newOutputStream(gameDir.resolve("logs").resolve("latest.log"));
            System.setOut(tee(System.out, file));
            System.setErr(tee(System.err, file));
            log = LoggerFactory.getLogger("FabricLoader");
            log.info("Launching {} in {}", client ? "client" : "dedicated server", gameDir);

            FabricLoader loader = FabricLoader.init(gameDir);
            List<URL> urls = new ArrayList<>();
            for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) if (!e.isBlank()) urls.add(Path.of(e).toUri().toURL());
            // The JVM appends a -javaagent jar to the class path without listing it in java.class.path.
            for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                if (a.startsWith("-javaagent:")) urls.add(Path.of(a.substring(11).split("=")[0]).toUri().toURL());
            }
            for (Path jar : loader.modJars()) urls.add(jar.toUri().toURL());
            KnotClassLoader knot = new KnotClassLoader(urls.toArray(URL[]::new), Knot.class.getClassLoader());
            loader.gameLoader = knot;
            Thread.currentThread().setContextClassLoader(knot);
            // A mod's own "environment" field is not checked, so client-only mods load on a
            // dedicated server too, unlike Fabric Loader, which skips mods meant for the other
            // side.
            for (ModContainer mod : loader.getAllMods()) {
                log.info("Loading mod {} {}", mod.getMetadata().getId(), mod.getMetadata().getVersion().getFriendlyString());
                // A missing dependency only logs a warning and version ranges are not compared;
                // Fabric Loader stops the launch with an incompatible mod set error instead.
                if (mod.getMetadata().getJson().has("depends")) for (String dep : mod.getMetadata().getJson().getAsJsonObject("depends").keySet()) {
                    if (!loader.isModLoaded(dep)) log.warn("Mod {} depends on {}, which is missing", mod.getMetadata().getId(), dep);
                }
            }
            initMixin(loader, knot, client);

            for (ModInitializer m : loader.getEntrypoints("main", ModInitializer.class)) m.onInitialize();
            if (client) {
                for (ClientModInitializer m : loader.getEntrypoints("client", ClientModInitializer.class)) m.onInitializeClient();
            } else {
                for (DedicatedServerModInitializer m : loader.getEntrypoints("server", DedicatedServerModInitializer.class)) m.onInitializeServer();
            }
            String main = client ? "net.minecraft.client.main.Main" : "net.minecraft.server.Main";
            Class.forName(main, true, knot).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable t) {
            fail("The game could not start or crashed", t instanceof InvocationTargetException e ? e.getCause() : t);
        }
        System.exit(0);
    }

    /** Sets up Mixin for the Knot loader, adds every mod's mixin configs and applies them to their targets now. */
    private static void initMixin(FabricLoader loader, KnotClassLoader knot, boolean client) throws Exception {
        MixinServiceKnot.loader = knot;
        MixinBootstrap.init();
        for (ModContainer mod : loader.getAllMods()) {
            // Object entries carrying an "environment" key are added on either side here, whereas
            // Fabric Loader adds such a mixin config only on the matching side.
            for (String cfg : mod.getMetadata().getStrings(null, "mixins")) Mixins.addConfiguration(cfg);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        knot.transformer = MixinServiceKnot.transformerFactory.createTransformer();
        // The first transform selects the configs; audit then loads every target class, so a mixin that cannot
        // apply stops the start here.
        knot.transformer.transformClassBytes(Knot.class.getName(), Knot.class.getName(), knot.rawBytes(Knot.class.getName()));
        MixinEnvironment.getCurrentEnvironment().audit();
        TreeSet<String> applied = new TreeSet<>();
        List<String> packages = Mixins.getConfigs().stream().map(c -> c.getConfig().getMixinPackage()).toList();
        for (String name : knot.mixed) {
            Class<?> k = Class.forName(name, false, knot);
            for (Class<?> i : k.getInterfaces()) if (packages.stream().anyMatch(i.getName()::startsWith)) applied.add(i.getName());
            for (Method m : k.getDeclaredMethods()) if (m.isAnnotationPresent(MixinMerged.class)) applied.add(m.getAnnotation(MixinMerged.class).mixin());
        }
        log.info("Mixin: {} mixins applied: {}", applied.size(), applied);
    }

    /** Loud failure: logs the cause and ends the process. */
    static void fail(String message, Throwable t) {
        System.err.println("[Knot] FATAL: " + message);
        t.printStackTrace();
        System.out.flush();
        System.exit(1);
    }

    private static PrintStream tee(PrintStream console, OutputStream file) {
        return new PrintStream(new OutputStream() {
            @Override public void write(int b) { write(new byte[] {(byte) b}, 0, 1); }

            @Override public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (file) {
                    try {
                        file.write(b, off, len);
                        file.flush();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }

            @Override public void flush() { console.flush(); }
        }, true, StandardCharsets.UTF_8);
    }
}
