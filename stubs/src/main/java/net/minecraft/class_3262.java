// Stand-in for Minecraft's class_3262 (PackResources): one resource pack answering lookups and listings.
package net.minecraft;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

public interface class_3262 extends AutoCloseable {
    class_7367<InputStream> method_14410(String... paths);

    class_7367<InputStream> method_14405(class_3264 type, class_2960 location);

    void method_14408(class_3264 type, String namespace, String pathPrefix, class_7664 output);

    Set<String> method_14406(class_3264 type);

    <T> T method_14407(class_7677<T> type);

    class_9224 method_56926();

    @Override
    void close();

    /** Stand-in for class_3262.class_7664 (resource output): receives listed resources. */
    interface class_7664 extends BiConsumer<class_2960, class_7367<InputStream>> {
    }
}
