/*
 * Runs before class_3082.method_13462. It passes the source's method_44023() and the message's
 * method_44862() to SubaruService.blockForbiddenSpeech, and cancels the whole command for all
 * targets when that returns true.
 */
package net.welbero.anshar.mixin;

import java.util.Collection;

import net.welbero.anshar.SubaruService;
import net.minecraft.class_2168;
import net.minecraft.class_3082;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3082.class)
public class MessageCommandMixin {
    @Inject(method = "method_13462", at = @At("HEAD"), cancellable = true)
    private static void anshar$blockSubaruPrivateDisclosure(class_2168 source,
            Collection<class_3222> targets, class_7471 message, CallbackInfo ci) {
        if (SubaruService.blockForbiddenSpeech(source.method_44023(), message.method_44862())) {
            ci.cancel();
        }
    }
}
