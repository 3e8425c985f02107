/*
 * Mixin accessor that lets other code build class_10430 instances directly and read their
 * properties back. A caller can pair aether$detectRenderType with aether$create to derive the
 * render-type function from the same quads list.
 */
package dev.aether.bridge.mixin;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_10401;
import net.minecraft.class_10430;
import net.minecraft.class_10809;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_777;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes from {@link class_10430}: its private constructor, its static
 * {@code method_76558} render-type detector and its properties field.
 */
@Mixin(class_10430.class)
public interface BlockModelWrapperAccessor {

    @Invoker("<init>")
    static class_10430 aether$create(
            List<class_10401> tints,
            List<class_777> quads,
            class_10809 properties,
            Function<class_1799, class_1921> renderType
    ) {
        // Mixin replaces this body with the real constructor call when it is applied, so the
        // AssertionError only surfaces if the mixin was not applied.
        throw new AssertionError();
    }

    @Invoker("method_76558")
    static Function<class_1799, class_1921> aether$detectRenderType(List<class_777> quads) {
        throw new AssertionError();
    }

    @Accessor("field_56961")
    class_10809 aether$getProperties();
}
