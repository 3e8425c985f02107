package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_1297;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While Freecam is active, intercept the vanilla mouse-look path so the
 * player's real body yaw/pitch stays frozen and the mouse turns the freecam
 * instead. The camera transform in {@link CameraFreecamMixin} pulls the
 * freecam state from the store.
 *
 * The hook sits on {@code Entity#method_5872} and filters with
 * {@code this instanceof class_746}, so only the local player is affected.
 */
@Mixin(class_1297.class)
public abstract class EntityTurnFreecamMixin {

    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void aether$redirectLookDuringFreecam(double deltaX, double deltaY, CallbackInfo ci) {
        // The hook sits on the shared entity class, so every other entity keeps vanilla turning.
        if (!((Object) this instanceof class_746)) return;
        if (!AetherClientModules.isFreecamActive()) return;

        AetherClientModules.turnFreecam(deltaX, deltaY);
        // Cancelling at HEAD skips the vanilla turn, so the player's own yaw and pitch stay
        // unchanged while the mouse moves the freecam.
        ci.cancel();
    }
}
