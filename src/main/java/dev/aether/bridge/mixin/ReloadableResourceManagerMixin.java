/*
 * Answers resource lookups in method_14486 from the AetherVirtualPackResources singleton before
 * vanilla code runs. It queries the singleton with the manager's field_14294 value and the
 * requested location.
 */
package dev.aether.bridge.mixin;

import dev.aether.bridge.assets.AetherVirtualPackResources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3304;
import net.minecraft.class_7367;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks into {@code method_14486} to resolve virtual resources from
 * {@link AetherVirtualPackResources} before the regular resource lookup runs,
 * so the virtual pack takes priority over all other packs.
 */
@Mixin(class_3304.class)
public abstract class ReloadableResourceManagerMixin {

    @Shadow @Final
    private class_3264 field_14294;

    @Inject(method = "method_14486", at = @At("HEAD"), cancellable = true)
    private void aether$resolveVirtualResource(
            class_2960 location,
            CallbackInfoReturnable<Optional<class_3298>> cir
    ) {
        AetherVirtualPackResources vpack = AetherVirtualPackResources.getInstance();
        class_7367<InputStream> supplier = vpack.method_14405(this.field_14294, location);
        // A null supplier means the virtual pack has nothing for this location; only then does the
        // vanilla lookup run.
        if (supplier != null) {
            // Setting the return value on this cancellable HEAD injection ends the method, so
            // other packs are never consulted for this location.
            cir.setReturnValue(Optional.of(new class_3298(vpack, supplier)));
        }
    }
}
