/*
 * Reads and replaces the two private item model maps of class_1092, field_55472 and field_55573,
 * both keyed by class_2960, so callers can install their own map instances.
 */
package dev.aether.bridge.mixin;

import java.util.Map;

import net.minecraft.class_10434;
import net.minecraft.class_10439;
import net.minecraft.class_1092;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for {@link class_1092}'s two private item model map fields.
 */
@Mixin(class_1092.class)
public interface ModelManagerAccessor {

    @Accessor("field_55472")
    Map<class_2960, class_10439> aether$getBakedItemStackModels();

    @Mutable
    @Accessor("field_55472")
    void aether$setBakedItemStackModels(Map<class_2960, class_10439> value);

    @Accessor("field_55573")
    Map<class_2960, class_10434.class_10543> aether$getItemProperties();

    @Mutable
    @Accessor("field_55573")
    void aether$setItemProperties(Map<class_2960, class_10434.class_10543> value);
}
