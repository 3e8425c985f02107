package dev.aether.bridge.mixin;

import dev.aether.bridge.clientmods.AetherClientModules;

import net.minecraft.class_310;
import net.minecraft.class_7172;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two independent brightness hooks on the light texture:
 *
 * <p>1. {@link #aether$boostGammaWhenFullbright} replaces the value returned
 * by the option getter ({@code method_41753}) inside {@code method_3313} when
 * it is called on the gamma option. With fullbright on it returns {@code 15.0};
 * otherwise a non-zero exposure is added to the base gamma.
 *
 * <p>2. {@link #aether$fullbrightAmbientBrightness} forces the result of
 * {@code method_62226} to {@code 1.0} at HEAD while fullbright is on.
 */
@Mixin(class_765.class)
public abstract class LightTextureFullbrightMixin {

    @Shadow
    @Final
    private class_310 field_4137;

    /*
     * Intercept the getter call on the gamma option. When fullbright is active,
     * return a very high gamma. When fullbright is off, apply exposure if set,
     * otherwise fall back to the normal gamma value.
     */
    @Redirect(
            method = "method_3313",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"
            )
    )
    private Object aether$boostGammaWhenFullbright(class_7172<?> instance) {
        // Before the client options exist, fall through to the original getter unchanged.
        if (field_4137 == null || field_4137.field_1690 == null) {
            return instance.method_41753();
        }
        // Keep the redirect scoped to the gamma option.
        if (instance != field_4137.field_1690.method_42473()) {
            return instance.method_41753();
        }
        AetherClientModules.Config cfg = AetherClientModules.getConfig();
        if (cfg.fullbrightEnabled) {
            // The gamma option holds a Double, so return a boxed double.
            return 15.0D;
        }
        // Exposure when fullbright is off: add exposure to the base gamma,
        // never going below -0.95.
        if (Math.abs(cfg.exposure) > 0.001f) {
            float base = AetherClientModules.getBaseGamma(field_4137);
            // Cast to double so the boxed value is a Double like the option holds; for example,
            // base 0.5 with exposure -2.0 gives -0.95 instead of -1.5.
            return (double) Math.max(-0.95f, base + cfg.exposure);
        }
        return instance.method_41753();
    }

    /*
     * Force the ambient brightness result to 1.0 whenever fullbright is active.
     */
    @Inject(method = "method_62226", at = @At("HEAD"), cancellable = true)
    private static void aether$fullbrightAmbientBrightness(
            float ambientLight,
            int lightLevel,
            CallbackInfoReturnable<Float> cir
    )
    {
        // Cancelling at HEAD with 1.0 skips the vanilla calculation regardless of ambientLight and
        // lightLevel.
        if (AetherClientModules.getConfig().fullbrightEnabled) {
            cir.setReturnValue(1.0f);
        }
    }
}
