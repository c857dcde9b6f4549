/*
 * Changes what the great detective's buildCandidates sees as a player's role. Each getRole(UUID)
 * call there is redirected: the real role is looked up, SchemerDisguises.investigate may supply a
 * different bridge role, and that role is turned back into an SRERole through TMMRoles.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;

import java.util.UUID;

import net.welbero.anshar.SchemerDisguises;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "org.agmas.noellesroles.game.roles.innocence.great_detective.GreatDetectiveRole",
       remap = false)
public abstract class SreSchemerInvestigationMixin {
    @Redirect(
            method = "buildCandidates",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/wifi/starrailexpress/cca/SREGameWorldComponent;getRole(Ljava/util/UUID;)Lio/wifi/starrailexpress/api/SRERole;"
            ),
            require = 1
    )
    private SRERole anshar$maskEvidence(
            SREGameWorldComponent originalGame, UUID playerId, class_3222 detective,
            SREGameWorldComponent ignoredDetectiveWorldGame, UUID killerId,
            PlayerBodyEntity body
    ) {
        SRERole actual = originalGame.getRole(playerId);
        // The player is resolved through the detective's method_51469. If the role is null or the
        // UUID is not found there, the real role is returned unchanged.
        class_1657 player = detective.method_51469().method_18470(playerId);
        if (actual == null || player == null) return actual;
        BridgeRole disguised = SchemerDisguises.investigate(
                player, AnsharBridge.require().getRole(actual.identifier()));
        // A null disguise keeps the real role.
        return disguised == null ? actual : TMMRoles.getRole(disguised.id());
    }
}
