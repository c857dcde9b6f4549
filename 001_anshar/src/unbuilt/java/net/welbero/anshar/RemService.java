/*
 * Applies the Rem role's server-side rules. Each tick it advances guard wards and holds a Rem's
 * mood at or below its RemComponent SAN cap. The guard action shields a nearby player it can see,
 * and death interception cancels some deaths: a Rem's pending Wonder-of-U effects are spent in
 * place of dying, and a guarded player survives item-type deaths. The ward state lives in each
 * player's RemComponent: guard starts it on the target and tickServer advances it. A thread-local
 * flag marks mood losses made through runWithSanLossBypass so that other code can detect them, and
 * bond notices link the first loaded Rem and Subaru in the world.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.Noellesroles;

public final class RemService {
    /**
     * Per-thread flag, false by default and set only inside runWithSanLossBypass, so mood code
     * running on the same thread during that action can see it through isSanLossBypassed.
     */
    private static final ThreadLocal<Boolean> SAN_LOSS_BYPASS = ThreadLocal.withInitial(() -> false);

    private RemService() {
    }

    /**
     * Loops over every online player, not only Rem players, so a ward placed on any guarded target
     * keeps advancing through tickWard.
     */
    public static void tickServer(MinecraftServer server) {
        class_3218 world = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        for (class_3222 player : server.method_3760().method_14571()) {
            RemComponent state = RemComponent.KEY.get(player);
            state.tickWard();
            // The cap applies only during an active game and only to the Rem role: mood 0.9 with a
            // cap of 0.6 drops to 0.6, while 0.4 is left unchanged.
            if (game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE && game.isRole(player, WelberoRoles.Rem)) {
                PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(player);
                if (mood.getMood() > state.getSanCap()) {
                    mood.setMood(state.getSanCap());
                }
            }
            // Guarded players are synced once every 20 of their own field_6012 ticks, not on every
            // tick.
            if (player.field_6012 % 20 == 0 && state.isGuarded()) {
                state.sync();
            }
        }
    }

    /**
     * Checks the caster first and then the target, and each failure only sends a tip and returns,
     * so no state changes unless both checks pass.
     */
    public static void guard(class_3222 rem, UUID targetUuid) {
        GameWorldComponent game = GameWorldComponent.KEY.get(rem.method_37908());
        RemComponent remState = RemComponent.KEY.get(rem);
        AbilityPlayerComponent ability = AbilityPlayerComponent.KEY.get(rem);
        PlayerMoodComponent remMood = PlayerMoodComponent.KEY.get(rem);
        // Besides the role and game state, the Rem needs mood above zero, no ability cooldown and
        // canUseGuard returning true.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !game.isRole(rem, WelberoRoles.Rem)
                || !GameFunctions.isPlayerAliveAndSurvival(rem) || remMood.getMood() <= 0f || ability.cooldown > 0 || !remState.canUseGuard()) {
            rem.method_7353(class_2561.method_43471("tip.rem.guard_unavailable"), true);
            return;
        }
        class_3222 target = rem.method_5682().method_3760().method_14602(targetUuid);
        // The target must be another online player in the same world, alive in survival, no more
        // than 16.0 by method_5858 and passing method_6057.
        if (target == null || target == rem || target.method_37908() != rem.method_37908()
                || !GameFunctions.isPlayerAliveAndSurvival(target) || rem.method_5858(target) > 16.0
                || !rem.method_6057(target)) {
            rem.method_7353(class_2561.method_43471("tip.rem.no_target"), true);
            return;
        }
        // Any live calamity on the target is cleared before the mood boost and the ward are
        // applied.
        WonderOfUService.clearLiveCalamity(target, WonderOfUComponent.KEY.get(target), true);
        PlayerMoodComponent targetMood = PlayerMoodComponent.KEY.get(target);
        // The target gains 0.2 mood, capped at 1: 0.5 becomes 0.7 and 0.9 becomes 1.0.
        targetMood.setMood(Math.min(1f, targetMood.getMood() + 0.2f));
        // The ward is keyed to the Rem's UUID and lasts 15 seconds, converted to ticks.
        RemComponent.KEY.get(target).startWard(rem.method_5667(), AnsharBalance.secondsToTicks(15));
        remState.consumeGuard();
        // The cap is read after consumeGuard, so any cap change that call makes applies to the
        // Rem's mood at once.
        remMood.setMood(Math.min(remMood.getMood(), remState.getSanCap()));
        ability.setCooldown(AnsharBalance.secondsToTicks(70));
        SixEyesPerceptionService.recordSkillRelease(rem);
        rem.method_7353(class_2561.method_43469("wathe.role.rem.skill_guard", target.method_5476()).method_27692(class_124.field_1062), true);
        target.method_7353(class_2561.method_43471("wathe.role.rem.guard_received").method_27692(class_124.field_1075), true);
        rem.method_7353(class_2561.method_43471("wathe.role.rem.sacrifice_cost").method_27692(class_124.field_1080), false);
    }

    /**
     * Returning false cancels the death and returning true lets it go ahead.
     */
    public static boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 reason) {
        if (!(victim instanceof class_3222 serverVictim)) {
            return true;
        }
        // A victim with a pending Kira dust execution is never saved here.
        if (KiraComponent.KEY.get(victim).isDustExecutionPending()) {
            return true;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(victim.method_37908());
        WonderOfUComponent wonder = WonderOfUComponent.KEY.get(victim);
        // Because && binds tighter than ||, a Rem is saved by any pending death wonder, or by a
        // calamity poison wonder only when the reason is POISON; a pending kind of 2 selects the
        // fate path.
        if (game.isRole(victim, WelberoRoles.Rem)
                && (wonder.getPendingDeathWonder() != null || wonder.getCalamityPoisonWonder() != null && GameConstants.DeathReasons.POISON.equals(reason))) {
            resolveWonderExecution(serverVictim, wonder.getPendingDeathKind() == 2);
            return false;
        }
        // Any guarded player, whatever the role, survives only the reasons listed in isItemDamage;
        // any other reason still kills.
        if (RemComponent.KEY.get(victim).isGuarded() && isItemDamage(reason)) {
            serverVictim.method_7353(class_2561.method_43471("tip.rem.guard_blocked").method_27692(class_124.field_1075), true);
            return false;
        }
        return true;
    }

    /**
     * For a non-Rem it returns false and changes nothing. The fate path takes 0.60 mood through
     * the bypass (0.75 becomes 0.15, 0.4 becomes 0), and the other path clears the calamity; both
     * paths clear the pending death.
     */
    public static boolean resolveWonderExecution(class_3222 rem, boolean fate) {
        GameWorldComponent game = GameWorldComponent.KEY.get(rem.method_37908());
        if (!game.isRole(rem, WelberoRoles.Rem)) {
            return false;
        }
        WonderOfUComponent wonder = WonderOfUComponent.KEY.get(rem);
        if (fate) {
            wonder.clearFate();
            applyUnblockableSanLoss(rem, 0.60f);
            rem.method_7353(class_2561.method_43471("tip.rem.fate_resisted").method_27692(class_124.field_1075), true);
        } else {
            WonderOfUService.clearLiveCalamity(rem, wonder, true);
            rem.method_7353(class_2561.method_43471("tip.rem.calamity_resisted").method_27692(class_124.field_1075), true);
        }
        wonder.clearPendingDeath();
        return true;
    }

    /**
     * Runs only while the game is STARTING or ACTIVE, and needs both a Rem and a Subaru loaded in
     * this world.
     */
    public static void deliverBondNotices(class_3218 world) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                && game.getGameStatus() != GameWorldComponent.GameStatus.STARTING) {
            return;
        }
        class_3222 rem = firstOnline(world, game, WelberoRoles.Rem);
        class_3222 subaru = firstOnline(world, game, WelberoRoles.Subaru);
        if (rem == null || subaru == null) {
            return;
        }
        sendBondNotice(rem, subaru, "wathe.role.rem.bond_notice");
        sendBondNotice(subaru, rem, "wathe.role.rem.bond_notice_subaru");
    }

    /**
     * Plays the return sound to each Rem who is online and alive in survival.
     */
    public static void notifyDeathReturn(class_3222 subaru) {
        GameWorldComponent game = GameWorldComponent.KEY.get(subaru.method_37908());
        for (UUID uuid : game.getAllWithRole(WelberoRoles.Rem)) {
            class_3222 rem = subaru.method_5682().method_3760().method_14602(uuid);
            if (rem != null && GameFunctions.isPlayerAliveAndSurvival(rem)) {
                rem.method_17356(Anshar.RETURN_BY_DEATH, class_3419.field_15256, 0.28f, 1.18f);
            }
        }
    }

    public static boolean isSanLossBypassed() {
        return SAN_LOSS_BYPASS.get();
    }

    /**
     * The finally block puts the old state back, so a nested call does not clear an outer bypass;
     * when the old value was false, remove drops the thread's entry instead of storing false.
     */
    public static void runWithSanLossBypass(Runnable action) {
        boolean previous = SAN_LOSS_BYPASS.get();
        SAN_LOSS_BYPASS.set(true);
        try {
            action.run();
        } finally {
            if (previous) {
                SAN_LOSS_BYPASS.set(true);
            } else {
                SAN_LOSS_BYPASS.remove();
            }
        }
    }

    /**
     * Null returns false; otherwise the role must be able to use killer features and must not be
     * in the killer-sided neutral set.
     */
    public static boolean isTrueKiller(Role role) {
        return role != null && role.canUseKiller() && !Noellesroles.KILLER_SIDED_NEUTRALS.contains(role);
    }

    private static void applyUnblockableSanLoss(class_3222 player, float amount) {
        runWithSanLossBypass(() -> {
            PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(player);
            // Mood is clamped at 0, so a loss larger than the current mood leaves exactly 0.
            mood.setMood(Math.max(0f, mood.getMood() - amount));
        });
    }

    private static boolean isItemDamage(class_2960 reason) {
        // Objects.equals lets a null reason simply return false.
        return Objects.equals(reason, GameConstants.DeathReasons.KNIFE)
                || Objects.equals(reason, GameConstants.DeathReasons.GUN)
                || Objects.equals(reason, GameConstants.DeathReasons.BAT)
                || Objects.equals(reason, GameConstants.DeathReasons.GRENADE)
                || Objects.equals(reason, GameConstants.DeathReasons.POISON)
                || Objects.equals(reason, Anshar.PIERCING)
                || Objects.equals(reason, Anshar.HOMEMADE_BLAST)
                || Objects.equals(reason, Anshar.SCP_049_CURE);
    }

    /**
     * Returns the first UUID, in getAllWithRole order, whose entity in this world is a class_3222,
     * or null if there is none.
     */
    private static class_3222 firstOnline(class_3218 world, GameWorldComponent game, Role role) {
        for (UUID uuid : game.getAllWithRole(role)) {
            if (world.method_18470(uuid) instanceof class_3222 player) {
                return player;
            }
        }
        return null;
    }

    private static void sendBondNotice(class_3222 receiver, class_3222 partner, String key) {
        // markBondNoticeSent gates each receiver, and when it returns false nothing is sent.
        if (!RemComponent.KEY.get(receiver).markBondNoticeSent()) {
            return;
        }
        class_2561 notice = class_2561.method_43469(key, partner.method_5476()).method_27692(class_124.field_1060);
        // The same notice is sent twice, once with false and once with true as the second
        // argument, the flag the guard tips use.
        receiver.method_7353(notice, false);
        receiver.method_7353(notice, true);
    }
}
