/*
 * Filters gun-shot packets on the server before the base receiver handles them. Shooters that are
 * frozen or protected, or that hold the Scp049 or WonderOfU role, have every shot dropped. Shots
 * at players that RegulusService blocks are dropped too, and any other shot at a player is passed
 * to WonderOfUService for marking.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.util.GunShootPayload;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.WonderOfUService;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GunShootPayload.Receiver.class)
public class GunUseMixin {

    @Inject(method = "receive(Ldev/doctor4t/wathe/util/GunShootPayload;Lnet/fabricmc/fabric/api/networking/v1/ServerPlayNetworking$Context;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void anshar$handleGunUse(GunShootPayload payload, ServerPlayNetworking.Context context, CallbackInfo ci) {
        GameWorldComponent component = GameWorldComponent.KEY.get(context.player().method_37908());

        // These checks depend only on the shooter, so they run before the target lookup. The
        // notice is sent with a null target.
        if (RegulusService.isFrozen(context.player())
                || RegulusService.isProtected(context.player())
                || component.isRole(context.player(), WelberoRoles.Scp049) || component.isRole(context.player(), WelberoRoles.WonderOfU)) {
            ci.cancel();
            RegulusService.notifyAttackBlocked(context.player(), null);
            return;
        }

        // The target is looked up by the entity id in the payload. A missing or non-player target
        // lets the shot through unchanged.
        class_1297 target = context.player().method_51469().method_8469(payload.target());
        if (target instanceof class_1657 targetPlayer) {
            // This check depends on both the shooter and the target.
            if (RegulusService.shouldBlockAttack(context.player(), targetPlayer)) {
                ci.cancel();
                RegulusService.notifyAttackBlocked(context.player(), targetPlayer);
                return;
            }
            // Marking happens only for shots that were not blocked, and before the base receiver
            // processes the shot.
            WonderOfUService.markIfWonderTarget(context.player(), targetPlayer);
        }
    }
}
