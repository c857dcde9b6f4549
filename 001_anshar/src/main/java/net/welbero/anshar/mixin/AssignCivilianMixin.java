/*
 * Trims the shuffled civilian and neutral role pools in assignCivilianReplacingRoles just before
 * the first Collections.shuffle call, so removed roles cannot be drawn in that pass. Priestess is
 * always removed. Lawliet and Scp049 are kept only in rounds of 8 or more players, and only when
 * their own random roll passes.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.WelberoRoles;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.agmas.harpymodloader.modded_murder.ModdedMurderGameMode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModdedMurderGameMode.class)
public class AssignCivilianMixin {
    @Inject(
            method = "assignCivilianReplacingRoles",
            at = @At(value = "INVOKE", target = "Ljava/util/Collections;shuffle(Ljava/util/List;)V", ordinal = 0)
    )
    private void anshar$limitLawlietSpawns(int desiredRoleCount, class_3218 serverWorld, GameWorldComponent gameWorldComponent, List<class_3222> players, CallbackInfo ci, @Local(name = "shuffledCivillianRoles") ArrayList<Role> shuffledCivillianRoles, @Local(name = "shuffledNeutralRoles") ArrayList<Role> shuffledNeutralRoles) {
        shuffledCivillianRoles.removeIf(role -> role == WelberoRoles.Priestess);

        // Lawliet stays only if there are at least 8 players and the method_43057 roll is below
        // 0.35. With fewer than 8 players the || short-circuits and no roll is drawn.
        if (players.size() < 8 || serverWorld.method_8409().method_43057() >= 0.35F) {
            shuffledCivillianRoles.removeIf(role -> role == WelberoRoles.Lawliet);
        }

        // A separate roll with a 0.30 threshold decides Scp049 in the neutral pool. Because it is
        // independent of the Lawliet roll, both roles can survive in the same round.
        if (players.size() < 8 || serverWorld.method_8409().method_43057() >= 0.30F) {
            shuffledNeutralRoles.removeIf(role -> role == WelberoRoles.Scp049);
        }
    }
}
