package dev.aether.bridge.mixin;

import net.minecraft.class_1059;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the atlas geometry and mip level count from {@link class_1059}.
 */
@Mixin(class_1059.class)
public interface TextureAtlasAccessor {

    /**
     * Returns the atlas width in pixels.
     */
    @Invoker("method_49713")
    int aether$getWidth();

    /**
     * Returns the atlas height in pixels.
     */
    @Invoker("method_49714")
    int aether$getHeight();

    /**
     * Returns the atlas's mip level count.
     */
    @Accessor("field_64245")
    int aether$getMipLevelCount();
}
