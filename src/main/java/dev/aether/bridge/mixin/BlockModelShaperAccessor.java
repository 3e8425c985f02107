/*
 * Reads and replaces field_4162 on any class_773 instance, a map from class_2680 keys to
 * class_1087 values.
 */
package dev.aether.bridge.mixin;

import java.util.Map;

import net.minecraft.class_1087;
import net.minecraft.class_2680;
import net.minecraft.class_773;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for {@link class_773}'s block-state-to-model cache field.
 */
@Mixin(class_773.class)
public interface BlockModelShaperAccessor {

    @Accessor("field_4162")
    Map<class_2680, class_1087> aether$getModelByStateCache();

    @Mutable
    @Accessor("field_4162")
    void aether$setModelByStateCache(Map<class_2680, class_1087> value);
}
