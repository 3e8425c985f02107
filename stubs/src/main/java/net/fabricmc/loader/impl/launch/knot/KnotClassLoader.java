// Stand-in for Fabric Loader's Knot class loader: defines game and mod classes from the class path and
// enabled mods/*.jar, each passed through the Mixin transformer; launcher-shared packages come from the parent.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "net.fabricmc.loader.", "net.fabricmc.api.", "com.google.", "org.slf4j.", "org.lwjgl.",
            "org.joml.", "org.junit.", "org.opentest4j.", "org.apiguardian."};
    static { registerAsParallelCapable(); }
    IMixinTransformer transformer;
    /** Names of the classes that the Mixin transformer changed. */
    final java.util.Set<String> mixed = new java.util.concurrent.ConcurrentSkipListSet<>();

    KnotClassLoader(URL[] urls, ClassLoader parent) {
        super("knot", urls, parent);
    }

    static boolean parentFirst(String name) {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    /** The class file bytes as found on this loader's URLs, untransformed; null when absent. */
    byte[] rawBytes(String name) throws java.io.IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = parentFirst(name) ? getParent().loadClass(name) : findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null) return getParent().loadClass(name);
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (transformer != null) {
            try {
                byte[] in = bytes;
                bytes = transformer.transformClassBytes(name, name, bytes);
                if (bytes != in) mixed.add(name);
            } catch (Throwable t) {
                Knot.fail("Mixin could not transform " + name, t);
            }
        }
        String u = url.toString();
        URL root;
        try {
            root = new URL(u.startsWith("jar:") ? u.substring(4, u.indexOf("!/")) : u.substring(0, u.length() - path.length()));
        } catch (java.net.MalformedURLException e) {
            throw new ClassNotFoundException(name, e);
        }
        return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null));
    }
}
