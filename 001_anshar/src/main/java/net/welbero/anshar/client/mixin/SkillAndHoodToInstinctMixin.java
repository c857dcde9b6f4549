/*
 * Client-side injections into WatheClient that widen the instinct view for some roles and pick
 * per-entity highlight colours. The isInstinctEnabled hook forces instinct on for ThunderKing and
 * Priestess while instinctKeybind's method_1434 reports true. The highlight hook calls
 * WatheClient.isInstinctEnabled, which passes through that same hook. Both hooks return early when
 * there is no client player, letting the original method run.
 */
package net.welbero.anshar.client.mixin;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.client.WatheClient;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameFunctions;

import java.awt.Color;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.component.ArmsDealerComponent;
import net.welbero.anshar.component.SerialKillerComponent;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.agmas.noellesroles.Noellesroles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(WatheClient.class)
public class SkillAndHoodToInstinctMixin {
    /**
     * Shadows WatheClient's static key binding so the instinct check can read its state.
     */
    @Shadow public static class_304 instinctKeybind;

    @Inject(method = "isInstinctEnabled", at = @At("HEAD"), cancellable = true)
    private static void onIsInstinctEnabled(CallbackInfoReturnable<Boolean> cir) {
        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return;
        }

        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(player.method_37908());

        // This only overrides to true. In every other case the hook falls through and Wathe's
        // original check still decides.
        if (((gameWorldComponent.isRole(player, WelberoRoles.ThunderKing)) || (gameWorldComponent.isRole(player, WelberoRoles.Priestess))) && instinctKeybind.method_1434()) {
            cir.setReturnValue(true);
            cir.cancel();
        }
    }

    @Inject(method = "getInstinctHighlight", at = @At("HEAD"), cancellable = true)
    private static void getInstinctHighlightColor(class_1297 target, CallbackInfoReturnable<Integer> cir) {
        class_746 clientPlayer = class_310.method_1551().field_1724;

        if (clientPlayer == null) {
            return;
        }

        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(clientPlayer.method_37908());

        // Order sets priority among the early exits: a body seen by a Coroner comes first, then a
        // Magician target (white for any viewer), then a Serial Killer's own target (yellow).
        // setReturnValue on a cancellable callback already cancels, so the Coroner branch also
        // skips the original method.
        if (target instanceof PlayerBodyEntity playerBody
                && gameWorldComponent.isRole(clientPlayer, Noellesroles.CORONER)) {
            cir.setReturnValue(Noellesroles.CORONER.color());
        } else if (target instanceof class_1657 player) {
            if ((gameWorldComponent.isRole(player, WelberoRoles.Magician))) {
                cir.setReturnValue(Color.WHITE.getRGB());
                cir.cancel();
                return;
            }

            if (gameWorldComponent.isRole(clientPlayer, WelberoRoles.SerialKiller)) {
                SerialKillerComponent serialKillerComponent = SerialKillerComponent.KEY.get(clientPlayer);
                // Compares the stored target with the highlighted player's method_5667 value, so
                // only that one player turns yellow.
                if (serialKillerComponent.target.equals(player.method_5667())) {
                    cir.setReturnValue(Color.YELLOW.getRGB());
                    cir.cancel();
                    return;
                }
            }

            // This branch does not return, so for a living target a later Priestess or ArmsDealer
            // match replaces the pink value. A ThunderKing holding the key passes the
            // isInstinctEnabled check through the hook above.
            if (WatheClient.isInstinctEnabled() && gameWorldComponent.isRole(clientPlayer, WelberoRoles.ThunderKing)) {
                cir.setReturnValue(Color.PINK.getRGB());
                cir.cancel();
            }

            if (GameFunctions.isPlayerAliveAndSurvival(player)) {
                if (gameWorldComponent.isRole(clientPlayer, WelberoRoles.Priestess)) {
                    cir.setReturnValue(Color.PINK.getRGB());
                    cir.cancel();
                } else if (gameWorldComponent.isRole(clientPlayer, WelberoRoles.ArmsDealer)) {
                    // The component is read from the highlighted player, not the viewer. An Arms
                    // Dealer sees blue on whichever living players have useGun set.
                    ArmsDealerComponent armsDealerComponent = ArmsDealerComponent.KEY.get(player);
                    if (armsDealerComponent.useGun){
                        cir.setReturnValue(Color.BLUE.getRGB());
                        cir.cancel();
                    }
                }
            }
        }
    }
}
