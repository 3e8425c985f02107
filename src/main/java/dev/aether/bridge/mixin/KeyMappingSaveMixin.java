package dev.aether.bridge.mixin;

import dev.aether.bridge.manage.ModMenuIntegration;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The saved form of a key binding ({@code method_1428}, written to the options file) is the key it
 * had before its mod was switched off, so parking it on the unknown key is never saved.
 */
@Mixin(class_304.class)
public abstract class KeyMappingSaveMixin {

    @Inject(method = "method_1428", at = @At("HEAD"), cancellable = true)
    private void aether$saveKeyOfSwitchedOffMod(CallbackInfoReturnable<String> cir) {
        class_3675.class_306 parked = ModMenuIntegration.getSuspendedKey((class_304) (Object) this);
        if (parked != null) {
            cir.setReturnValue(parked.method_1441());
        }
    }
}
