package net.welbero.anshar.mixin;

import net.welbero.anshar.WonderOfUService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class SrePunchGuardMixin {
    /**
     * Only a server player hitting a different player during an active game is handled. Every such
     * attempt is reported to WonderOfUService.
     */
    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void anshar$observePlayerPunch(class_1297 victim, CallbackInfo callback) {
        class_1657 attacker = (class_1657) (Object) this;
        if (!(attacker instanceof class_3222 attackerPlayer)) return;
        if (!(victim instanceof class_1657 defenderPlayer) || attackerPlayer == defenderPlayer) return;
        GameBridge bridge = AnsharBridge.get();
        if (bridge == null) return;
        BridgeWorld game = bridge.world(attacker.method_37908());
        if (game == null || game.gameStatus() != BridgeGameStatus.ACTIVE) return;
        WonderOfUService.observePunchAttempt(attackerPlayer, defenderPlayer);
        BridgeRole wonder = AnsharRolesBridge.WONDER_OF_U;
        // Only a WONDER_OF_U attacker's hit is cancelled; when that role is null, no hit is.
        if (wonder != null && game.isRole(attackerPlayer, wonder)) callback.cancel();
    }
}
