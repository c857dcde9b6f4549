/*
 * Replaces the Noellesroles lambda lambda$registerPackets$15, which receives GuessC2SPacket. Every
 * packet reaching it gets the "tip.accusation.subaru_only" translated message sent to the sender,
 * and then the lambda is cancelled unconditionally.
 */
package net.welbero.anshar.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;

import org.agmas.noellesroles.Noellesroles;
import org.agmas.noellesroles.packet.GuessC2SPacket;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Noellesroles.class, remap = false)
public class NoelleGuesserMixin {
    @Inject(method = "lambda$registerPackets$15", at = @At("HEAD"), cancellable = true, remap = false)
    private static void anshar$denyNonSubaruAccusation(GuessC2SPacket payload, ServerPlayNetworking.Context context, CallbackInfo ci) {
        context.player().method_7353(class_2561.method_43471("tip.accusation.subaru_only"), true);
        ci.cancel();
    }
}
