package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancel {@link class_743#method_3129()} while Freecam is active so the
 * local player doesn't integrate movement input every tick.
 */
@Mixin(class_743.class)
public abstract class KeyboardInputFreecamMixin {

    @Inject(method = "method_3129", at = @At("HEAD"), cancellable = true)
    private void aether$freezePlayerDuringFreecam(CallbackInfo ci) {
        // Checked on every call, so movement input resumes on the first tick after freecam is
        // turned off.
        if (AetherClientModules.isFreecamActive()) {
            ci.cancel();
        }
    }
}
