/*
 * Overrides the camera pose at the end of method_19321 while freecam is active. It sets
 * field_18719, then applies yaw and pitch and then x, y, z from AetherClientModules, each read
 * with the same tickDelta. Injecting at TAIL lets vanilla setup run first, so its computed
 * rotation and position are replaced rather than recomputed afterwards.
 */
package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When Freecam is active, override the camera's position and rotation at the
 * end of camera setup.
 */
@Mixin(class_4184.class)
public abstract class CameraFreecamMixin {

    @Shadow private boolean field_18719;
    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void aether$applyFreecam(
            class_1937 area,
            class_1297 focusedEntity,
            boolean thirdPerson,
            boolean inverseView,
            float tickDelta,
            CallbackInfo ci
    ) {
        // When freecam is off, the hook returns at once and leaves vanilla camera placement
        // untouched.
        if (!AetherClientModules.isFreecamActive()) {
            return;
        }
        field_18719 = true;  // detached = true
        method_19325(AetherClientModules.getFreecamYaw(tickDelta),
                AetherClientModules.getFreecamPitch(tickDelta));
        method_19327(AetherClientModules.getFreecamX(tickDelta),
                AetherClientModules.getFreecamY(tickDelta),
                AetherClientModules.getFreecamZ(tickDelta));
    }
}
