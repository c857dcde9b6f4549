/*
 * Server-side logic for the Rem role. A per-call pass advances every player's ward, caps Rem's
 * mood at the san cap and links Rem with Subaru as bond partners. Alongside it sit the guard
 * ability, death interception and a death-return sound cue. guard records a timed ward on another
 * player's RemComponent. allowDeath later reads that ward and the WonderOfU pending-death state to
 * veto some deaths, handing Wonder cases to resolveWonderExecution. Mood loss through
 * applyUnblockableSanLoss runs inside runWithSanLossBypass, whose thread-local flag other code can
 * read via isSanLossBypassed.
 */
package net.welbero.anshar;

import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class RemService {
    /**
     * Per-thread flag, false by default; it is true only while a runWithSanLossBypass action runs
     * on the same thread.
     */
    private static final ThreadLocal<Boolean> SAN_LOSS_BYPASS = ThreadLocal.withInitial(() -> false);

    private RemService() {}

    public static void tickServer(MinecraftServer server) {
        // Bond partners are refreshed for every world only when the server counter is a multiple
        // of 20.
        if (server.method_3780() % 20 == 0) {
            for (class_3218 activeWorld : server.method_3738()) deliverBondNotices(activeWorld);
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            var game = AnsharBridge.require().world(player.method_37908());
            RemComponent state = RemComponent.KEY.get(player);
            // Every online player's ward advances each call, whatever their role.
            state.tickWard();
            if (game.gameStatus() == BridgeGameStatus.ACTIVE && game.isRole(player, AnsharRolesBridge.REM)) {
                var mood = AnsharBridge.require().mood(player);
                // Only an active game's Rem is capped, e.g. mood 0.9 with san cap 0.6 is set to
                // 0.6.
                if (mood.mood() > state.getSanCap()) mood.setMood(state.getSanCap());
            }
            // Guarded players resync their component every 20 counts of their own counter rather
            // than on every call.
            if (player.field_6012 % 20 == 0 && state.isGuarded()) {
                state.sync();
            }
        }
    }

    public static void guard(class_3222 rem, UUID targetUuid) {
        // The gambler check returns silently, while each later failure shows Rem a tip.
        if (!GamblerService.canUseTargetedAbility(rem, targetUuid)) return;
        var game = AnsharBridge.require().world(rem.method_37908());
        RemComponent remState = RemComponent.KEY.get(rem);
        var ability = AnsharBridge.require().ability(rem);
        var remMood = AnsharBridge.require().mood(rem);
        // Guard needs an active game and an unfrozen, living Rem with positive mood, no ability
        // cooldown and a guard charge left.
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || AnsharHooks.isFrozen(rem)
                || !game.isRole(rem, AnsharRolesBridge.REM)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(rem) || remMood.mood() <= 0.0F
                || ability.cooldown() > 0
                || !remState.canUseGuard()) {
            rem.method_7353(class_2561.method_43471("tip.rem.guard_unavailable"), true);
            return;
        }
        class_3222 target = rem.method_5682().method_3760().method_14602(targetUuid);
        // The target must be another online player in Rem's world who is alive, within
        // REM_GUARD_RANGE (compared squared) and passes method_6057.
        if (target == null || target == rem || target.method_37908() != rem.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || rem.method_5858(target) > AnsharBalance.REM_GUARD_RANGE * AnsharBalance.REM_GUARD_RANGE
                || !rem.method_6057(target)) {
            rem.method_7353(class_2561.method_43471("tip.rem.no_target"), true);
            return;
        }
        // The target's live calamity is cleared first. Their mood then rises by 0.15, capped at
        // 1.0, so 0.92 becomes 1.0.
        AnsharHooks.clearLiveCalamity(target, WonderOfUComponent.KEY.get(target), true);
        var targetMood = AnsharBridge.require().mood(target);
        targetMood.setMood(Math.min(1.0F, targetMood.mood() + 0.15F));
        // The ward lives on the target's component and records Rem's UUID; tickServer advances it
        // and allowDeath reads isGuarded from it.
        RemComponent.KEY.get(target).startWard(rem.method_5667(),
                AnsharBalance.secondsToTicks(AnsharBalance.REM_GUARD_DURATION_SECONDS));
        target.method_6016(class_1294.field_5909);
        target.method_6092(new class_1293(class_1294.field_5904, 80, 0));
        // Rem's mood is re-clamped to the san cap read after consumeGuard, so any cap change from
        // spending the charge applies at once.
        remState.consumeGuard();
        remMood.setMood(Math.min(remMood.mood(), remState.getSanCap()));
        // A failed check above returns before this point, leaving Rem's charge, cooldown and mood
        // untouched.
        ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.REM_GUARD_COOLDOWN_SECONDS));
        ability.sync();
        AnsharHooks.recordSkillRelease(rem);
        AbilityVisuals.privateSeal(target, target.method_19538().method_1031(0, 0.25, 0), 0x72D4CE);
        rem.method_7353(class_2561.method_43469("wathe.role.rem.skill_guard", target.method_5476()).method_27692(class_124.field_1062), true);
        target.method_7353(class_2561.method_43471("wathe.role.rem.guard_received").method_27692(class_124.field_1075), true);
        rem.method_7353(class_2561.method_43471("wathe.role.rem.sacrifice_cost").method_27692(class_124.field_1080), false);
    }

    /** Returns false when the requested death is prevented for this player. */
    public static boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 reason) {
        // Non-server players always die as requested, and a pending Kira dust execution overrides
        // every protection below.
        if (!(victim instanceof class_3222 serverVictim)) return true;
        if (KiraComponent.KEY.get(victim).isDustExecutionPending()) return true;
        var game = AnsharBridge.require().world(victim.method_37908());
        WonderOfUComponent wonder = WonderOfUComponent.KEY.get(victim);
        // A Rem survives a pending Wonder death, or a poison death while a calamity-poison Wonder
        // is set. Pending kind 2 resolves as fate and any other kind as calamity.
        if (game.isRole(victim, AnsharRolesBridge.REM) && (wonder.getPendingDeathWonder() != null
                || (wonder.getCalamityPoisonWonder() != null
                && AnsharBridge.require().deathReason(BridgeDeathReason.POISON).equals(reason)))) {
            resolveWonderExecution(serverVictim, wonder.getPendingDeathKind() == 2);
            return false;
        }
        // A ward blocks only the reasons in isItemDamage plus the claw reason; any other reason
        // still kills a guarded player.
        if (RemComponent.KEY.get(victim).isGuarded()
                && (isItemDamage(reason) || AnsharIds.MOM_CLAW_DEATH_REASON.equals(reason))) {
            serverVictim.method_7353(class_2561.method_43471("tip.rem.guard_blocked").method_27692(class_124.field_1075), true);
            return false;
        }
        return true;
    }

    public static boolean resolveWonderExecution(class_3222 rem, boolean fate) {
        var game = AnsharBridge.require().world(rem.method_37908());
        // Returns false and changes nothing unless the player is Rem.
        if (!game.isRole(rem, AnsharRolesBridge.REM)) return false;
        WonderOfUComponent wonder = WonderOfUComponent.KEY.get(rem);
        if (fate) {
            wonder.clearFate();
            // Resisting fate costs 0.60 mood, floored at 0, so 0.75 drops to 0.15 and 0.4 drops to
            // 0.
            applyUnblockableSanLoss(rem, 0.60F);
            rem.method_7353(class_2561.method_43471("tip.rem.fate_resisted").method_27692(class_124.field_1075), true);
        } else {
            AnsharHooks.clearLiveCalamity(rem, wonder, true);
            rem.method_7353(class_2561.method_43471("tip.rem.calamity_resisted").method_27692(class_124.field_1075), true);
        }
        // The pending death is cleared in both branches, after that branch's own cleanup.
        wonder.clearPendingDeath();
        return true;
    }

    /** Links the first online Rem and Subaru of a running game as bond partners. */
    public static void deliverBondNotices(class_3218 world) {
        var game = AnsharBridge.require().world(world);
        // Runs only in a starting or active game. If either role has no player in this world,
        // nothing is written.
        if (game.gameStatus() != BridgeGameStatus.ACTIVE && game.gameStatus() != BridgeGameStatus.STARTING) return;
        class_3222 rem = firstOnline(world, game, AnsharRolesBridge.REM);
        class_3222 subaru = firstOnline(world, game, AnsharRolesBridge.SUBARU);
        if (rem == null || subaru == null) return;
        // Each side stores the other as its bond partner.
        sendBondNotice(rem, subaru, "wathe.role.rem.bond_notice");
        sendBondNotice(subaru, rem, "wathe.role.rem.bond_notice_subaru");
    }

    public static void notifyDeathReturn(class_3222 subaru) {
        var game = AnsharBridge.require().world(subaru.method_37908());
        // Every Rem in Subaru's game is looked up server-wide by UUID. Offline or dead ones are
        // skipped, and each living one hears the sound.
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.REM)) {
            class_3222 rem = subaru.method_5682().method_3760().method_14602(uuid);
            if (rem != null && AnsharBridge.require().isPlayerAliveAndSurvival(rem)) {
                rem.method_17356(AnsharSounds.RETURN_BY_DEATH, class_3419.field_15256, 0.28F, 1.18F);
            }
        }
    }

    public static boolean isSanLossBypassed() { return SAN_LOSS_BYPASS.get(); }

    /** Runs the action with the san-loss bypass set, restoring the previous state afterwards. */
    public static void runWithSanLossBypass(Runnable action) {
        boolean previous = SAN_LOSS_BYPASS.get();
        SAN_LOSS_BYPASS.set(true);
        try {
            action.run();
        } finally {
            // Nested calls see previous as true and keep the flag set. Only the outermost call
            // removes it, restoring the false default even if the action throws.
            if (previous) SAN_LOSS_BYPASS.set(true);
            else SAN_LOSS_BYPASS.remove();
        }
    }

    public static boolean isTrueKiller(BridgeRole role) {
        // A null role is never a true killer, and a killer-capable role counts only if the bridge
        // does not class it as a killer-sided neutral.
        return role != null
                && role.canUseKiller() && !AnsharBridge.require().isKillerSidedNeutral(role);
    }

    private static void applyUnblockableSanLoss(class_3222 player, float amount) {
        runWithSanLossBypass(() -> {
            var mood = AnsharBridge.require().mood(player);
            mood.setMood(Math.max(0.0F, mood.mood() - amount));
        });
    }

    private static boolean isItemDamage(class_2960 reason) {
        // Five bridge reasons plus three extra ids form the set of deaths a ward stops in
        // allowDeath.
        return Objects.equals(reason, AnsharBridge.require().deathReason(BridgeDeathReason.KNIFE))
                || Objects.equals(reason, AnsharBridge.require().deathReason(BridgeDeathReason.GUN))
                || Objects.equals(reason, AnsharBridge.require().deathReason(BridgeDeathReason.BAT))
                || Objects.equals(reason, AnsharBridge.require().deathReason(BridgeDeathReason.GRENADE))
                || Objects.equals(reason, AnsharBridge.require().deathReason(BridgeDeathReason.POISON))
                || Objects.equals(reason, AnsharIds.PIERCING)
                || Objects.equals(reason, AnsharIds.HOMEMADE_BLAST)
                || Objects.equals(reason, AnsharIds.SCP_049_CURE);
    }

    private static class_3222 firstOnline(class_3218 world, BridgeWorld game, BridgeRole role) {
        // Returns the first UUID, in role order, whose entity in this world is a server player, or
        // null when there is none.
        for (UUID uuid : game.getAllWithRole(role)) if (world.method_18470(uuid) instanceof class_3222 player) return player;
        return null;
    }

    private static void sendBondNotice(class_3222 receiver, class_3222 partner, String key) {
            RemComponent.KEY.get(receiver).setBondPartner(partner);
    }
}
