package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While Freecam is active, {@link class_743#method_3129()} reads as no movement (no keys held, zero movement
 * vector), so the local player takes no movement input; keys held when freecam starts are dropped too.
 */
@Mixin(class_743.class)
public abstract class KeyboardInputFreecamMixin extends class_744 {

    @Inject(method = "method_3129", at = @At("HEAD"), cancellable = true)
    private void aether$freezePlayerDuringFreecam(CallbackInfo ci) {
        // Checked on every call, so movement input resumes on the first tick after freecam is
        // turned off.
        if (AetherClientModules.isFreecamActive()) {
            this.field_54155 = class_10185.field_54098;
            this.field_55868 = class_241.field_1340;
            ci.cancel();
        }
    }
}
