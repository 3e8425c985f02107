// Stand-in for Minecraft's class_7775 (model baker); only its nested vector cache type class_12356 is used.
package net.minecraft;

import org.joml.Vector3fc;

public interface class_7775 {
    /** Stand-in for class_7775.class_12356: turns a baked corner position into the instance the quad keeps. */
    @FunctionalInterface
    interface class_12356 {
        Vector3fc method_76676(Vector3fc position);
    }
}
