package dev.aether.bridge.mixin;

import java.util.Map;

import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the private sound registry map of {@link class_1144}.
 */
@Mixin(class_1144.class)
public interface SoundManagerAccessor {
    /**
     * Returns the live map held by class_1144, so changes made through it affect the manager.
     */
    @Accessor("field_5588")
    Map<class_2960, class_1146> aether$getRegistry();
}
