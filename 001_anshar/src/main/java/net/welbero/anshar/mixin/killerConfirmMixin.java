/*
 * Hooks the game's killPlayer at its start and its return to apply Anshar role rules to player
 * kills. The head handler runs a fixed chain: protections that cancel the kill, killer-role limits
 * that may cancel it, victim roles that survive or win, then killer rewards. Returning without
 * cancelling lets the original kill go ahead. The return handler records the death with several
 * services, passes retained inventory to the scavenger stash, rewards fated-showdown winners,
 * punishes Lawliet or Rem gun kills on the wrong target by killing the shooter, and holds a
 * FAKE-mood killer's mood at full.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.welbero.anshar.bridge.wathe.WatheBridge;
import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.WelberoWin;
import net.welbero.anshar.Anshar;
import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.DemolitionService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.LawlietInvestigation;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.ScavengerService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.WonderOfUService;
import net.welbero.anshar.component.ArmsDealerComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SkeletonComponent;
import net.welbero.anshar.component.WandererComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 0 is below the Mixin default of 1000.
 */
@Mixin(value = GameFunctions.class, priority = 0)
public class killerConfirmMixin {
    @Inject(method = "killPlayer(Lnet/minecraft/class_1657;ZLnet/minecraft/class_1657;Lnet/minecraft/class_2960;)V",
            at = @At("HEAD"), cancellable = true)
    private static void killerConfirm(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 identifier, CallbackInfo ci) {
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(victim.method_37908());
        // Regulus protection is checked first, so it overrides every killer and victim rule below.
        if (RegulusService.isProtected(victim)) {
            ci.cancel();
            return;
        } else if (KiraService.isDustExecution(victim)) {
            return;
        } else if (killer != null) {
            // SCP-049 may only kill with the SCP_049_CURE reason; any other identifier, including
            // null, is refused with a tip.
            if (gameWorldComponent.isRole(killer, WelberoRoles.Scp049) &&
                    !Objects.equals(identifier, Anshar.SCP_049_CURE)) {
                ci.cancel();
                killer.method_7353(class_2561.method_43471("tip.scp_049.only_cure"), true);
                return;
            } else if (gameWorldComponent.isRole(killer, WelberoRoles.SerialKiller)) {
                SerialKillerComponent serialKillerComponent = SerialKillerComponent.KEY.get(killer);
                // The target is compared by UUID, so while the serial killer has a null target,
                // every kill is refused.
                if (!Objects.equals(serialKillerComponent.target, victim.method_5667())) {
                    ci.cancel();
                    killer.method_7353(class_2561.method_43471("tip.serial_killer.wrong_target"), true);
                    return;
                }
            } else if (gameWorldComponent.isRole(killer, WelberoRoles.Wanderer)) {
                WandererComponent wandererComponent = WandererComponent.KEY.get(killer);
                if (!wandererComponent.canUse) {
                    ci.cancel();
                    return;
                }
                // The authorization is used up before the innocence check, so hitting an innocent
                // still spends it, and the knife also gets a 30-second cooldown.
                wandererComponent.consumeAuthorization();
                if (gameWorldComponent.isInnocent(victim)) {
                    ci.cancel();
                    killer.method_7357().method_7906(WatheItems.KNIFE, AnsharBalance.secondsToTicks(30));
                    killer.method_7353(class_2561.method_43471("tip.wanderer.innocent_spared"), true);
                    return;
                }
            }
        }

        // The victim checks form an else-if chain, so only the first matching victim role applies.
        if (gameWorldComponent.isRole(victim, WelberoRoles.Skeleton)) {
            SkeletonComponent skeletonComponent = SkeletonComponent.KEY.get(victim);
            // While the stage is below 1 the kill is cancelled and the stage advances; at stage 1
            // or higher, later kills fall through to the normal path.
            if (skeletonComponent.stage < 1) {
                ci.cancel();
                skeletonComponent.nextStage();
                // Leave a decoy body attributed to a random other player instead of dying
                List<? extends class_1657> players = new ArrayList<>(victim.method_37908().method_18456());
                // The victim is removed so the decoy body is always credited to someone else; if
                // no other player is in the world, no body spawns but the skeleton still survives.
                players.removeIf(player -> player == victim);
                Collections.shuffle(players);
                if (!players.isEmpty()) {
                    PlayerBodyEntity bodyEntity = Anshar.spawnBody(victim, players.getFirst().method_5667());
                    if (bodyEntity != null) {
                        BodyDeathReasonComponent bodyDeathReasonComponent = BodyDeathReasonComponent.KEY.get(bodyEntity);
                        // The decoy is marked vultured, and sync pushes that flag out.
                        bodyDeathReasonComponent.vultured = true;
                        bodyDeathReasonComponent.sync();
                    }
                }
                // After surviving, the skeleton gets two status effects, 5 and 4 seconds long,
                // both at amplifier 0.
                victim.method_6092(new class_1293(class_1294.field_5905,
                        AnsharBalance.secondsToTicks(5), 0, false, false, true));
                victim.method_6092(new class_1293(class_1294.field_5904,
                        AnsharBalance.secondsToTicks(4), 0, false, false, true));
                return;
            }
        } else if (gameWorldComponent.isRole(victim, WelberoRoles.President)) {
            PresidentComponent presidentComponent = PresidentComponent.KEY.get(victim);
            // The barrier absorbs exactly one kill; consumeBarrier runs before the tip is sent.
            if (presidentComponent.barrier) {
                ci.cancel();
                presidentComponent.consumeBarrier();
                victim.method_7353(class_2561.method_43471("tip.president.barrier_consumed"), true);
                return;
            }
        } else if (gameWorldComponent.isRole(victim, WelberoRoles.ThunderKing) &&
                Objects.equals(identifier, class_2960.method_60655("wathe", "grenade"))) {
            Anshar.roleVictory(victim, WelberoWin.WinStatus.THUNDER);
            return;
        }

        if (killer != null) {
            if (gameWorldComponent.isRole(killer, WelberoRoles.SerialKiller)) {
                // This handler runs before the original body, so the victim is not yet eliminated
                // here; waitRun defers the check by 0.05F and pays 50 balance plus a 12-second
                // knife cooldown only if the victim really ended up eliminated.
                Anshar.waitRun(victim.method_5682(), () -> {
                    if (GameFunctions.isPlayerEliminated(victim)) {
                        PlayerShopComponent playerShopComponent = PlayerShopComponent.KEY.get(killer);
                        playerShopComponent.balance += 50;
                        playerShopComponent.sync();
                        killer.method_7357().method_7906(WatheItems.KNIFE, AnsharBalance.secondsToTicks(12));
                    }
                }, 0.05F);
            } else if (gameWorldComponent.isRole(killer, WelberoRoles.Skeleton)) {
                SkeletonComponent skeletonComponent = SkeletonComponent.KEY.get(killer);
                // Only a skeleton killer past stage 0 gets the 20-second knife cooldown, also
                // deferred through waitRun.
                if (skeletonComponent.stage != 0) {
                    Anshar.waitRun(killer.method_5682(), () -> killer.method_7357()
                            .method_7906(WatheItems.KNIFE, AnsharBalance.secondsToTicks(20)), 0.05F);
                }
            }

            // Any gun_shot kill calls useGun on the killer's ArmsDealerComponent, whatever the
            // killer's role.
            if (Objects.equals(identifier, class_2960.method_60655("wathe", "gun_shot"))) {
                ArmsDealerComponent armsDealerComponent = ArmsDealerComponent.KEY.get(killer);
                armsDealerComponent.useGun();
            }
        }
    }

    @Inject(
            method = "killPlayer(Lnet/minecraft/class_1657;ZLnet/minecraft/class_1657;Lnet/minecraft/class_2960;)V",
            at = @At("RETURN")
    )
    private static void anshar$keepKillerMoodStable(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 identifier, CallbackInfo ci) {
        // These five services record every kill that reaches this point, including kills with a
        // null killer.
        KiraService.recordDeath(victim, killer);
        DemolitionService.recordDeath(victim, killer);
        RegulusService.onPlayerEliminated(victim);
        LawlietInvestigation.recordDeath(victim, killer, identifier);
        WonderOfUService.onPlayerDeath(victim, identifier);
        // What the dead keep in their inventory goes to the corpse stash a scavenger loots.
        if (GameFunctions.isPlayerEliminated(victim)) {
            // Every slot is visited by index, empty or not, and each stack is passed to
            // captureRetained.
            for (int slot = 0; slot < victim.method_31548().method_5439(); slot++) {
                ScavengerService.captureRetained(victim, victim.method_31548().method_5438(slot));
            }
        }
        // The showdown reward needs a server-side player killer and a victim who is actually
        // eliminated.
        if (killer instanceof class_3222 serverKiller && GameFunctions.isPlayerEliminated(victim)) {
            FatedShowdownService.rewardWinner(serverKiller.method_51469(), serverKiller);
        }
        // Self-kills are left out, so Lawliet and Rem cannot punish themselves for their own
        // deaths.
        if (killer != null && killer != victim) {
            GameWorldComponent game = GameWorldComponent.KEY.get(killer.method_37908());
            if (game.isRole(killer, WelberoRoles.Lawliet) && Objects.equals(identifier, GameConstants.DeathReasons.GUN)
                    && GameFunctions.isPlayerEliminated(victim)) {
                Role victimRole = GameWorldComponent.KEY.get(victim.method_37908()).getRole(victim);
                if (RemService.isTrueKiller(WatheBridge.wrapRole(victimRole))) {
                    killer.method_7353(class_2561.method_43471("wathe.role.l.gun.kill_valid"), true);
                } else {
                    killer.method_7353(class_2561.method_43471("wathe.role.l.gun.miskill_punish"), true);
                    // The punishing kill passes a null killer, so when it re-enters both handlers
                    // every killer branch is skipped and no further punishment is chained.
                    GameFunctions.killPlayer(killer, true, null, GameConstants.DeathReasons.GENERIC);
                }
            }
            // Rem uses the same true-killer test as Lawliet, but the punishment comes with no tip.
            if (game.isRole(killer, WelberoRoles.Rem) && Objects.equals(identifier, GameConstants.DeathReasons.GUN)
                    && GameFunctions.isPlayerEliminated(victim)
                    && !RemService.isTrueKiller(WatheBridge.wrapRole(GameWorldComponent.KEY.get(victim.method_37908()).getRole(victim)))) {
                GameFunctions.killPlayer(killer, true, null, GameConstants.DeathReasons.GENERIC);
            }
        }

        // The mood step only applies when a different player made the kill.
        if (killer == null || killer == victim) {
            return;
        }

        GameWorldComponent game = GameWorldComponent.KEY.get(killer.method_37908());
        Role role = game.getRole(killer);
        // The mood is left alone if the killer has no role, a role that cannot use killer, or a
        // mood type other than FAKE.
        if (role == null || !role.canUseKiller() || role.getMoodType() != Role.MoodType.FAKE) {
            return;
        }

        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(killer);
        // The mood is reset to 1.0 after every such kill, so killing never lowers it.
        mood.setMood(1.0F);
    }
}
