/*
 * Stops a spear-tagged trident thrown by a player with the SAVAGE role from acting as a normal
 * projectile against players. When it hits another player, the original hit handling is cancelled.
 * On the side where the world's method_8608 is false, an innocent victim is spared and the thrower
 * gets a status effect and a tip; any other victim is killed through the bridge with the PIERCING
 * reason. A second hook cancels the player-collision handling whenever the colliding player is
 * SAVAGE and the trident has the spear tag.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1685;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1685.class)
public abstract class TridentMixin extends class_1665 {
    protected TridentMixin(class_1299<? extends class_1665> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(method = "method_7454", at = @At("HEAD"), cancellable = true)
    public void onEntityHit(class_3966 entityHitResult, CallbackInfo ci) {
        class_1297 resultEntity = entityHitResult.method_17782();

        // Both the owner and the hit entity must be players, so hits by non-player owners or on
        // non-player targets fall through to the original handling.
        if (this.method_24921() instanceof class_1657 killer &&
                resultEntity instanceof class_1657 victim) {
            BridgeWorld gameWorldComponent = AnsharBridge.require().world(killer.method_37908());
            class_1685 trident = (class_1685)(Object)this;

            if (gameWorldComponent.isRole(killer.method_5667(), AnsharRolesBridge.SAVAGE) &&
                    Anshar.getNbt(trident.method_59958()).method_10577("spear")) {
                // The cancel comes before the side check, so the original hit handling is skipped
                // on both sides, not only where the kill is applied.
                ci.cancel();

                if (!this.method_37908().method_8608()) {
                    if (gameWorldComponent.isInnocent(victim)) {
                        // The thrower's penalty lasts 8 seconds, converted by AnsharBalance, at
                        // amplifier 1.
                        killer.method_6092(new class_1293(class_1294.field_5909, AnsharBalance.secondsToTicks(8), 1, false, false, true));
                        killer.method_7353(class_2561.method_43471("tip.savage.innocent_spared"), true);
                    } else {
                        AnsharBridge.require().killPlayer(victim, true, killer, Anshar.PIERCING);
                    }
                    // The trident is discarded after either outcome, spared or killed.
                    trident.method_31472();
                }
            }
        }
    }

    @Inject(method = "method_5694", at = @At("HEAD"), cancellable = true)
    public void onPlayerCollision(class_1657 player, CallbackInfo ci) {
        class_1685 trident =  (class_1685)(Object)this;

        BridgeWorld gameWorldComponent = AnsharBridge.require().world(player.method_37908());
        // This checks the colliding player's role, not the thrower's, so any SAVAGE player
        // touching a spear-tagged trident skips the collision.
        if (gameWorldComponent.isRole(player.method_5667(), AnsharRolesBridge.SAVAGE) &&
                Anshar.getNbt(trident.method_59958()).method_10577("spear")) {
            ci.cancel();
        }
    }
}
