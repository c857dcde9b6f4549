/*
 * Intercepts method_5643 on player victims during a fated showdown. A victim with a pending finale
 * refuses every hit by returning false. A hit that meets or exceeds the victim's remaining total,
 * between two participants while the victim's linkage is active, starts the finale settlement
 * instead.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class JujutsuDamageMixin {
    /**
     * Turns lethal damage between linked showdown participants into a finale settlement.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void anshar$routeJjkLethalDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (!(self instanceof class_3222 victim)) {
            return;
        }
        // This check comes before the participant checks, so every hit is refused while the finale
        // is pending, from any source.
        if (FatedShowdownService.isFinalePending(victim)) {
            cir.setReturnValue(false);
            return;
        }
        if (!FatedShowdownService.isParticipant(victim)
                || !JujutsuPlayerComponent.KEY.get(victim).isLinkageActive()) {
            return;
        }
        class_1297 attackerEntity = source.method_5529();
        if (!(attackerEntity instanceof class_3222 attacker) || !FatedShowdownService.isParticipant(attacker)) {
            return;
        }
        // A hit counts as lethal when amount is at least method_6032() plus method_6067(). For
        // example, with 14 and 4, a hit of 18 is rerouted and a hit of 17.9 goes through normally.
        if (amount < victim.method_6032() + victim.method_6067()) {
            return;
        }
        // If the settlement does not start, the damage goes through the base method.
        if (FatedShowdownService.beginFinaleSettlement(victim, attacker)) {
            cir.setReturnValue(false);
        }
    }
}
