package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import net.minecraft.class_9920;
import net.minecraft.class_9960;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two render-level effects that both reach into {@code class_757}:
 *
 *  1. {@link #aether$applySmoothZoom} modifies the {@code float} returned by
 *     {@code method_3196} at RETURN, scaling the FOV the world is drawn with.
 *     Only applies when {@code useFovSetting} is true.
 *  2. {@link #aether$applyNeonPostEffect} fires right after the
 *     {@code method_3188} call inside {@code method_3192} and runs one of
 *     the bundled neon post-effect chains onto the main render target.
 */
@Mixin(class_757.class)
public abstract class GameRendererZoomMixin {

    @Shadow @Final
    private class_310 field_4015;

    @Shadow @Final
    private class_9920 field_53066;

    /**
     * Cached identifiers for the bundled neon post-effect chains, indexed by
     * neon level.
     */
    @Unique
    private static final class_2960[] AETHER_NEON_EFFECT_IDS = {
            null,  // level 0 = disabled, no chain
            class_2960.method_60655("aether-bridge", "neon_1"),
            class_2960.method_60655("aether-bridge", "neon_2"),
            class_2960.method_60655("aether-bridge", "neon_3"),
            class_2960.method_60655("aether-bridge", "neon_4")
    };

    /**
     * RETURN lets vanilla compute the full FOV first; the zoom then scales that result.
     */
    @Inject(
            method = "method_3196",
            at = @At("RETURN"),
            cancellable = true
    )
    private void aether$applySmoothZoom(
            class_4184 camera,
            float tickDelta,
            boolean useFovSetting,
            CallbackInfoReturnable<Float> cir
    ) {
        // Only calls with useFovSetting true are zoomed; the others keep the vanilla value.
        if (useFovSetting) {
            cir.setReturnValue(
                    AetherClientModules.adjustFovForZoom(cir.getReturnValue())
            );
        }
    }

    /**
     * Shift AFTER places the post effect immediately after method_3188 returns inside method_3192.
     */
    @Inject(
            method = "method_3192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void aether$applyNeonPostEffect(class_9779 deltaTracker, boolean renderLevel,
                                            CallbackInfo ci) {
        // The clamp must keep the level within 0 to 4, since the array lookup below sits outside
        // the try block and would throw.
        int level = AetherClientModules.clampNeonLevel(
                AetherClientModules.getConfig().neonLevel
        );
        // Level 0 or below disables the effect; the field_4015 and field_1687 null checks keep the
        // calls below from failing.
        if (level <= 0 || field_4015 == null || field_4015.field_1687 == null) {
            return;
        }
        class_2960 effectId = AETHER_NEON_EFFECT_IDS[level];
        // Index 0 holds null, so this is a second guard for the disabled level.
        if (effectId == null) {
            return;
        }
        // Defensive: if the effect chain is missing or fails, no-op rather
        // than crash the render thread.
        try {
            // The chain is looked up on every frame that passes the checks above, and the try
            // block catches anything thrown by the loader or the chain.
            var loader = field_4015.method_62887();
            var externalTargets = class_9960.field_53902;
            class_279 effect = loader.method_62941(effectId, externalTargets);
            if (effect != null) {
                // Runs on the render target returned by field_4015's method_1522, passing
                // field_53066.
                effect.method_1258(field_4015.method_1522(), field_53066);
            }
        } catch (Throwable t) {
            // A missing post-effect should not take down the render loop.
        }
    }
}
