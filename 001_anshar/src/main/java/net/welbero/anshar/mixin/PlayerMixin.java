/*
 * Cancels a player's method_7324 call at its start in two cases, checked in order. In the first
 * case the attacker is a class_3222, the target is a class_1657, and JujutsuService suppresses
 * melee; the hit then becomes a punch slow on the victim. Otherwise the hit is cancelled when
 * RegulusService blocks it or when the attacker holds the Wanderer or WonderOfU role.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.cca.GameWorldComponent;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.RegulusService;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_1657.class, priority = 1001)
public class PlayerMixin {
    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void attack(class_1297 target, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        // The early return means a suppressed punch never reaches the Regulus checks or
        // notifyAttackBlocked.
        if (player instanceof class_3222 && target instanceof class_1657 victim && JujutsuService.shouldSuppressMeleeDamage(player)) {
            JujutsuService.applySukunaPunchSlow(player, victim);
            ci.cancel();
            return;
        }
        if (RegulusService.shouldBlockAttack(player, target) || game.isRole(player, WelberoRoles.Wanderer) || game.isRole(player, WelberoRoles.WonderOfU)) {
            ci.cancel();
            // Only a class_3222 attacker is notified; any other attacker is still cancelled, but
            // silently.
            if (player instanceof class_3222 serverPlayer) {
                RegulusService.notifyAttackBlocked(serverPlayer, target);
            }
        }
    }
}
