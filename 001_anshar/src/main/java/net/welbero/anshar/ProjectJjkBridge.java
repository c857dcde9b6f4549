/*
 * Switches two showdown participants into ProjectJJK roles when ProjectJJK, Satin and the needed
 * classes are all usable, and undoes the switch from per-player snapshots. beginIfAvailable
 * snapshots both players and arms a staged transition. tickTransition advances it by one tick per
 * call: first it sets class, rank, energy and abilities, later it enters combat mode, and at the
 * full duration it validates both players and marks the linkage active. All state is static:
 * SNAPSHOTS keyed by player UUID, plus the pending UUIDs and the tick and stage counters, so only
 * one transition can be pending at a time. rollback, rollbackForLethalHit and restoreDeferred all
 * feed snapshots back through restore.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.fabricmc.loader.api.FabricLoader;
import net.hadences.ProjectJJK;
import net.hadences.data.AbilityInventoryData;
import net.hadences.data.CombatModeData;
import net.hadences.data.CursedEnergyData;
import net.hadences.data.InnateClassData;
import net.hadences.data.Rank;
import net.hadences.data.RankData;
import net.hadences.game.system.ability.Ability;
import net.hadences.game.system.ability.AbilityRegistry;
import net.hadences.game.system.ability.ServerAbilityKeySlots;
import net.hadences.game.system.ability.ServerAbilitySlots;
import net.hadences.util.IEntityDataSaver;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3545;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Optional linkage between Anshar's Wathe fated showdown and ProjectJJK.
 * Player state is snapshotted before the switch and restored on rollback.
 */
public final class ProjectJjkBridge {
    /**
     * Keyed by player UUID; a second snapshot of the same player replaces the first. Entries
     * survive a successful transition so a later rollback can restore them, and rollback keeps
     * entries of players it cannot find online so restoreDeferred can apply them later.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();
    /**
     * Both pending UUIDs are set together by beginIfAvailable and cleared together by
     * clearPending; tickTransition does nothing while either is null.
     */
    private static UUID pendingGojo;
    private static UUID pendingSukuna;
    /**
     * Counts tickTransition calls since the transition was armed; it is reset to 0 on arming and
     * in clearPending.
     */
    private static int transitionTick;
    /**
     * Length of the transition in ticks, at least 30 while a transition is pending and 0
     * otherwise.
     */
    private static int transitionDuration;
    /**
     * 0 means nothing has been applied yet, 1 means roles are prepared, 2 means combat mode is
     * entered; completion then resets it to 0 through clearPending.
     */
    private static int transitionStage;

    private ProjectJjkBridge() {}

    /**
     * Recomputed on every call with nothing cached. Because of the && chains, the class lookups
     * only run when the projectjjk mod id is loaded. Example: projectjjk loaded but satin missing
     * gives a report with available() false and reason "satin_not_loaded".
     */
    public static CompatibilityReport compatibilityReport() {
        boolean projectJjkLoaded = FabricLoader.getInstance().isModLoaded("projectjjk");
        boolean satinLoaded = FabricLoader.getInstance().isModLoaded("satin");
        boolean coreApiLoadable = projectJjkLoaded && coreApiLoadable();
        boolean specterRuntimeLoadable = projectJjkLoaded
                && classLoadable("net.hadences.particles.types.PlaneParticleEffect")
                && classLoadable("net.lib.Specter.effects.Glow1ParticleEffect");
        return new CompatibilityReport(projectJjkLoaded, satinLoaded, coreApiLoadable, specterRuntimeLoadable);
    }

    /** True only when all optional ProjectJJK/Satin/Specter dependencies are usable together. */
    public static boolean isAvailable() {
        // Builds a full report, including the class lookups, on each call, so hot paths such as
        // castGojoAbility pay that cost every time.
        return compatibilityReport().available();
    }

    public static void beginIfAvailable(class_3222 gojo, class_3222 sukuna) {
        // With the config switch off, nothing is snapshotted or armed and the Wathe showdown
        // continues unchanged.
        if (!AnsharConfig.get().projectjjk_linkage.enable_jjk_fated_showdown) {
            return;
        }
        CompatibilityReport compatibility = compatibilityReport();
        if (!compatibility.available()) {
            // The warning and the load_fail notice only appear when ProjectJJK itself is present,
            // so servers without it stay silent.
            if (compatibility.projectJjkLoaded()) {
                Anshar.LOGGER.warn("ProjectJJK linkage unavailable ({}); keeping the Wathe fated showdown active",
                        compatibility.reason());
                gojo.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                        .method_27692(class_124.field_1061), true);
                sukuna.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                        .method_27692(class_124.field_1061), true);
            }
            return;
        }
        // Snapshots are taken before any ProjectJJK state changes, so any rollback returns the
        // players to their pre-switch state. Nothing else is modified here; the actual role
        // changes happen later in tickTransition.
        try {
            snapshot(gojo);
            snapshot(sukuna);
            pendingGojo = gojo.method_5667();
            pendingSukuna = sukuna.method_5667();
            transitionTick = 0;
            // The setting is in milliseconds and is divided by 50 ms per tick, with integer
            // division. Example: 2000 ms gives 40 ticks, while 1000 ms gives 20, which is raised
            // to the 30-tick minimum.
            transitionDuration = Math.max(30, AnsharConfig.get().projectjjk_linkage.jjk_switch_transition_ms / 50);
            transitionStage = 0;
            // Validation runs after the pending fields are set. If it throws, the catch below
            // calls rollback, which both restores the snapshots and clears the pending state.
            validateSnapshot(gojo);
            validateSnapshot(sukuna);
        } catch (Throwable throwable) {
            Anshar.LOGGER.error("ProjectJJK transition failed; rolling back to the Wathe showdown", throwable);
            // Restores every online snapshot, including the ones just taken, then clears the
            // pending transition.
            rollback(gojo.method_5682(), "activation_failed");
            gojo.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                    .method_27692(class_124.field_1061), true);
            sukuna.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                    .method_27692(class_124.field_1061), true);
        }
    }

    public static void tickTransition(MinecraftServer server) {
        if (pendingGojo == null || pendingSukuna == null) {
            return;
        }
        class_3222 gojo = server.method_3760().method_14602(pendingGojo);
        class_3222 sukuna = server.method_3760().method_14602(pendingSukuna);
        // If either player is offline or is no longer a showdown participant, every snapshot is
        // rolled back and the transition is abandoned.
        if (gojo == null || sukuna == null || !FatedShowdownService.isParticipant(gojo)
                || !FatedShowdownService.isParticipant(sukuna)) {
            rollback(server, "transition_participant_missing");
            return;
        }
        transitionTick++;
        try {
            // Stage thresholds are derived from the duration. With 40 ticks, rankTick is max(10,
            // 13) = 13 and combatTick is max(14, 32) = 32, and completion comes at 40. For any
            // duration of at least 30, rankTick < combatTick < duration, so each stage fires on a
            // separate call and in order.
            int rankTick = Math.max(10, transitionDuration / 3);
            int combatTick = Math.max(rankTick + 1, transitionDuration * 4 / 5);
            if (transitionStage == 0 && transitionTick >= rankTick) {
                boolean fairMode = AnsharConfig.get().projectjjk_linkage.jjk_showdown_fair_mode;
                // In fair mode the inventory is emptied before the roles are applied. The items
                // survive only in the snapshot taken at arming, so restore is the only thing that
                // brings them back.
                if (fairMode) {
                    isolateExternalInventory(gojo);
                    isolateExternalInventory(sukuna);
                }
                prepareGojo(gojo, fairMode);
                prepareSukuna(sukuna, fairMode);
                transitionStage = 1;
            }
            if (transitionStage == 1 && transitionTick >= combatTick) {
                enterCombat(gojo);
                enterCombat(sukuna);
                transitionStage = 2;
            }
            // Both players must pass validate before the linkage flags are set. A failure throws
            // into the catch below, which rolls back instead of activating.
            if (transitionStage == 2 && transitionTick >= transitionDuration) {
                validate(gojo, true);
                validate(sukuna, false);
                JujutsuPlayerComponent.KEY.get(gojo).setLinkageActive(true);
                JujutsuPlayerComponent.KEY.get(sukuna).setLinkageActive(true);
                FatedShowdownWorldComponent.KEY.get(gojo.method_37908())
                        .setJjkLinkageActive(true);
                gojo.method_7353(class_2561.method_43471("mechanic.jjk_linkage.trigger")
                        .method_27692(class_124.field_1075), true);
                sukuna.method_7353(class_2561.method_43471("mechanic.jjk_linkage.trigger")
                        .method_27692(class_124.field_1079), true);
                // The config is read again here, so the fair_mode notice follows the setting
                // current at completion.
                if (AnsharConfig.get().projectjjk_linkage.jjk_showdown_fair_mode) {
                    gojo.method_7353(class_2561.method_43471("mechanic.jjk_linkage.fair_mode")
                            .method_27692(class_124.field_1075), false);
                    sukuna.method_7353(class_2561.method_43471("mechanic.jjk_linkage.fair_mode")
                            .method_27692(class_124.field_1079), false);
                }
                // Only the transition counters are cleared; the snapshots stay so that rollback
                // can undo the active linkage later.
                clearPending();
            }
        } catch (Throwable throwable) {
            Anshar.LOGGER.error("ProjectJJK staged transition failed; rolling back", throwable);
            // gojo and sukuna are known to be non-null here, since the null check above returned
            // early otherwise, so both can still be notified after the rollback.
            rollback(server, "staged_activation_failed");
            gojo.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                    .method_27692(class_124.field_1061), true);
            sukuna.method_7353(class_2561.method_43471("mechanic.jjk_linkage.load_fail")
                    .method_27692(class_124.field_1061), true);
        }
    }

    public static void snapshotForTest(class_3222 player) {
        // Does nothing without a player or when the optional dependencies are unusable. Otherwise
        // it goes through the same snapshot and validation steps as beginIfAvailable but arms no
        // transition.
        if (player == null || !isAvailable()) {
            return;
        }
        snapshot(player);
        validateSnapshot(player);
    }

    /**
     * Checks that the reference fields that restore depends on are present. The
     * IllegalStateException it throws is what sends beginIfAvailable and snapshotForTest callers
     * into rollback or error handling.
     */
    private static void validateSnapshot(class_3222 player) {
        Snapshot snapshot = SNAPSHOTS.get(player.method_5667());
        if (snapshot == null || snapshot.projectData() == null || snapshot.inventory() == null
                || snapshot.abilities() == null) {
            throw new IllegalStateException("Incomplete ProjectJJK snapshot for " + player.method_5667());
        }
    }

    /**
     * Empties every non-empty slot and resets the selected slot to 0. The following two calls run
     * so that the emptied inventory takes effect on the player's side as well.
     */
    private static void isolateExternalInventory(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960()) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
        player.method_31548().field_7545 = 0;
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    private static void snapshot(class_3222 player) {
        // Both capture and restore read ProjectJJK data through IEntityDataSaver. Without it there
        // is nothing to save, so the caller's catch handles the failure.
        if (!(player instanceof IEntityDataSaver saver)) {
            throw new IllegalStateException("ProjectJJK data mixin is unavailable");
        }
        // May be null when the player has no cooldown entry; copyCooldowns turns that into an
        // empty map.
        Map<String, Long> cooldowns = ProjectJJK.cooldownManager.getCooldowns().get(player.method_5667());
        // Captures the ProjectJJK persistent data, health and absorption, cooldowns, four
        // attributes, mood, the five timeline components, poison, effects, dimension, position,
        // rotation, velocity, fall distance, inventory, selected slot and abilities. Together
        // these are everything restore writes back.
        SNAPSHOTS.put(player.method_5667(), new Snapshot(
                saver.getPersistentData().method_10553(), player.method_6032(), player.method_6067(),
                copyCooldowns(cooldowns), attributeNbt(player, class_5134.field_23716),
                attributeNbt(player, class_5134.field_23724), attributeNbt(player, class_5134.field_23725),
                attributeNbt(player, class_5134.field_23719),
                PlayerMoodComponent.KEY.get(player).getMood(),
                JujutsuPlayerComponent.KEY.get(player).captureTimeline(),
                WonderOfUComponent.KEY.get(player).captureTimeline(),
                RemComponent.KEY.get(player).captureTimeline(),
                KiraComponent.KEY.get(player).captureTimeline(),
                RegulusComponent.KEY.get(player).captureTimeline(),
                PlayerPoisonComponent.KEY.get(player).poisonTicks,
                PlayerPoisonComponent.KEY.get(player).poisoner,
                copyEffects(player), player.method_37908().method_27983().method_29177(), player.method_19538(),
                player.method_36454(), player.method_36455(), player.method_18798(), player.field_6017,
                player.method_31548().method_7384(new class_2499()).method_10612(), player.method_31548().field_7545,
                abilitiesNbt(player)));
    }

    private static void prepareGojo(class_3222 player, boolean fairMode) {
        IEntityDataSaver saver = (IEntityDataSaver) player;
        // Only Gojo gets an innate class, and validate checks for exactly the "limitless" string
        // afterwards.
        InnateClassData.setClass(saver, "limitless");
        // Fair mode sets the rank before syncing max energy, so the energy that is filled reflects
        // the new rank.
        if (fairMode) {
            RankData.setRank(player, Rank.SPECIAL_GRADE);
            CursedEnergyData.syncMaxCursedEnergy(CursedEnergyData.getMaxEnergy(saver), player);
            CursedEnergyData.setEnergy(saver, CursedEnergyData.getMaxEnergy(saver));
            CursedEnergyData.syncCursedEnergy(CursedEnergyData.getEnergy(saver), player);
        }
        AbilityInventoryData.getAbilityList(player);
        ServerAbilitySlots.getAbilityList(player);
        ServerAbilityKeySlots.getAbilityList(player);
        // All three ability collections are cleared before teaching, so Gojo ends up with exactly
        // these five abilities.
        AbilityInventoryData.clearAbilities(player);
        ServerAbilitySlots.clearAbilities(player);
        ServerAbilityKeySlots.clearAbilities(player);
        for (String ability : new String[] {"six_eyes", "infinity", "blue", "red", "purple"}) {
            AbilityInventoryData.teachAbility(player, ability);
        }
        // Key slots 0, 1 and 2 receive blue, red and purple in that order.
        ServerAbilityKeySlots.addAbility(player, "blue", 0);
        ServerAbilityKeySlots.addAbility(player, "red", 1);
        ServerAbilityKeySlots.addAbility(player, "purple", 2);
        if (fairMode) {
            // In fair mode health is filled to the current maximum after everything else is set.
            player.method_6033(player.method_6063());
        }
    }

    /**
     * Sukuna keeps the existing innate class and receives no taught abilities here; the three
     * ability collections are only cleared.
     */
    private static void prepareSukuna(class_3222 player, boolean fairMode) {
        IEntityDataSaver saver = (IEntityDataSaver) player;
        if (fairMode) {
            RankData.setRank(player, Rank.SPECIAL_GRADE);
            CursedEnergyData.syncMaxCursedEnergy(CursedEnergyData.getMaxEnergy(saver), player);
        }
        AbilityInventoryData.getAbilityList(player);
        ServerAbilitySlots.getAbilityList(player);
        ServerAbilityKeySlots.getAbilityList(player);
        AbilityInventoryData.clearAbilities(player);
        ServerAbilitySlots.clearAbilities(player);
        ServerAbilityKeySlots.clearAbilities(player);
        // Energy is filled only after the abilities are cleared, and only in fair mode, together
        // with full health.
        if (fairMode) {
            CursedEnergyData.setEnergy(saver, CursedEnergyData.getMaxEnergy(saver));
            CursedEnergyData.syncCursedEnergy(CursedEnergyData.getEnergy(saver), player);
            player.method_6033(player.method_6063());
        }
    }

    private static void enterCombat(class_3222 player) {
        IEntityDataSaver saver = (IEntityDataSaver) player;
        // Sets combat mode in the stored data and then syncs the same value, which validate later
        // reads back.
        CombatModeData.setCombatMode(saver, true);
        CombatModeData.syncCombatMode(player, true);
    }

    private static void validate(class_3222 player, boolean gojo) {
        IEntityDataSaver saver = (IEntityDataSaver) player;
        boolean fairMode = AnsharConfig.get().projectjjk_linkage.jjk_showdown_fair_mode;
        boolean combatMode = CombatModeData.isInCombatMode(saver);
        boolean fullRank = RankData.getRank(saver) == Rank.SPECIAL_GRADE;
        boolean usableCursedEnergy = CursedEnergyData.getMaxEnergy(saver) > 0;
        boolean limitless = "limitless".equals(InnateClassData.getClass(saver));
        // Combat mode is always required. Fair mode also requires Special Grade rank and a max
        // energy above zero, and the Gojo side must have the limitless class. Any miss throws so
        // that tickTransition rolls back.
        if (!combatMode || (fairMode && (!fullRank || !usableCursedEnergy)) || (gojo && !limitless)) {
            throw new IllegalStateException("ProjectJJK post-transition validation failed");
        }
    }

    public static void rollback(MinecraftServer server, String reason) {
        // With no server nothing can be looked up, so snapshots and pending state are left
        // untouched.
        if (server == null) {
            return;
        }
        FatedShowdownWorldComponent fated = (FatedShowdownWorldComponent) FatedShowdownWorldComponent.KEY
                .get(server.method_30002());
        // Read before restoring, so the "end" notice is sent only when the linkage had actually
        // been activated rather than merely pending.
        boolean wasActive = fated.isJjkLinkageActive();
        // Iterates over a copy of the map; the live map is only pruned after the loop ends.
        for (Map.Entry<UUID, Snapshot> entry : Map.copyOf(SNAPSHOTS).entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                // Offline players keep their snapshot until it is restored on reconnect.
                continue;
            }
            try {
                restore(player, entry.getValue());
                if (wasActive) {
                    player.method_7353(class_2561.method_43471("mechanic.jjk_linkage.end")
                            .method_27692(class_124.field_1080), true);
                }
            } catch (Throwable throwable) {
                // A failed restore is logged and the loop moves on, so one broken snapshot does
                // not block the others.
                Anshar.LOGGER.error("Could not restore ProjectJJK snapshot for {}", player.method_5667(), throwable);
            }
        }
        // Drops the snapshot of every player who is online now, including players whose restore
        // failed. Offline players' entries stay for restoreDeferred.
        SNAPSHOTS.entrySet().removeIf(entry -> server.method_3760().method_14602(entry.getKey()) != null);
        fated.setJjkLinkageActive(false);
        clearPending();
        Anshar.LOGGER.info("ProjectJJK showdown state rolled back: {}", reason);
    }

    public static void rollbackForLethalHit(class_3222 victim, class_3222 attacker) {
        // Both snapshots are removed before restoring, so each can be applied only once. Snapshots
        // of any other players are left in place.
        Snapshot victimSnapshot = SNAPSHOTS.remove(victim.method_5667());
        Snapshot attackerSnapshot = SNAPSHOTS.remove(attacker.method_5667());
        try {
            if (victimSnapshot != null) restore(victim, victimSnapshot);
            if (attackerSnapshot != null) restore(attacker, attackerSnapshot);
            // Both players receive the "end" notice even when neither had a snapshot.
            victim.method_7353(class_2561.method_43471("mechanic.jjk_linkage.end")
                    .method_27692(class_124.field_1080), true);
            attacker.method_7353(class_2561.method_43471("mechanic.jjk_linkage.end")
                    .method_27692(class_124.field_1080), true);
        } catch (Throwable throwable) {
            Anshar.LOGGER.error("Could not restore ProjectJJK state before Wathe lethal settlement", throwable);
        }
        // Runs even when the restore throws, so a half-finished transition cannot continue
        // afterwards.
        clearPending();
    }

    private static void restore(class_3222 player, Snapshot snapshot) {
        IEntityDataSaver saver = (IEntityDataSaver) player;
        class_2487 data = saver.getPersistentData();
        // Keys are copied into an array first, because removing entries while iterating the live
        // key set would throw a ConcurrentModificationException. The merge that follows then
        // writes back exactly the saved data.
        for (String key : data.method_10541().toArray(String[]::new)) {
            data.method_10551(key);
        }
        data.method_10543(snapshot.projectData());
        // Attributes are restored before health, so the clamp below uses the restored maximum.
        restoreAttribute(player.method_5996(class_5134.field_23716), snapshot.maxHealthAttribute());
        restoreAttribute(player.method_5996(class_5134.field_23724), snapshot.armorAttribute());
        restoreAttribute(player.method_5996(class_5134.field_23725), snapshot.toughnessAttribute());
        restoreAttribute(player.method_5996(class_5134.field_23719), snapshot.movementSpeedAttribute());
        // Falls back to an empty string when the restored data has no innate_class key.
        InnateClassData.syncData(player, data.method_10545("innate_class") ? data.method_10558("innate_class") : "");
        RankData.syncRank(player, RankData.getRank(saver));
        CursedEnergyData.syncMaxCursedEnergy(CursedEnergyData.getMaxEnergy(saver), player);
        CursedEnergyData.syncCursedEnergy(CursedEnergyData.getEnergy(saver), player);
        CombatModeData.syncCombatMode(player, CombatModeData.isInCombatMode(saver));
        syncAbilityData(player, data);
        Map<UUID, Map<String, Long>> manager = ProjectJJK.cooldownManager.getCooldowns();
        // An empty saved map means the player had no entry, so the entry is removed rather than
        // stored empty. Otherwise a mutable HashMap copy is stored, because the snapshot's
        // Map.copyOf result cannot be changed.
        if (snapshot.cooldowns().isEmpty()) {
            manager.remove(player.method_5667());
        } else {
            manager.put(player.method_5667(), new HashMap<>(snapshot.cooldowns()));
        }
        // Clamped between 0.01 and the current maximum. Example: a saved 30 with a max of 20 gives
        // 20, and a saved 0 gives 0.01, so the restored player is never left at zero health.
        player.method_6033(Math.max(0.01F, Math.min(player.method_6063(), snapshot.health())));
        player.method_6073(snapshot.absorption());
        restoreWatheState(player, snapshot);
        player.method_7355();
    }

    private static void restoreWatheState(class_3222 player, Snapshot snapshot) {
        // Clears before loading, so slots that are empty in the snapshot do not keep items picked
        // up during the showdown.
        player.method_31548().method_5448();
        player.method_31548().method_7397(snapshot.inventory().method_10612());
        player.method_31548().field_7545 = snapshot.selectedSlot();
        player.method_31549().method_7249(snapshot.abilities().method_10553());
        player.method_6012();
        // Each saved effect is re-added as a new instance, so the snapshot's own effect objects
        // are never handed to the player.
        for (class_1293 effect : snapshot.effects()) {
            player.method_6092(new class_1293(effect));
        }
        // The mood is set inside RemService.runWithSanLossBypass rather than directly.
        RemService.runWithSanLossBypass(() -> PlayerMoodComponent.KEY.get(player)
                .setMood(snapshot.san()));
        JujutsuPlayerComponent.KEY.get(player).restoreExactTimeline(snapshot.timeline());
        WonderOfUComponent.KEY.get(player).restoreTimeline(snapshot.wonderTimeline());
        RemComponent.KEY.get(player).restoreTimeline(snapshot.remTimeline());
        KiraComponent.KEY.get(player).restoreTimeline(snapshot.kiraTimeline());
        RegulusComponent.KEY.get(player).restoreTimeline(snapshot.regulusTimeline());
        PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
        // Poison is reset first and only reapplied when the saved tick count is positive, so a
        // player who was not poisoned comes back clean.
        poison.reset();
        if (snapshot.poisonTicks() > 0) {
            poison.setPoisonTicks(snapshot.poisonTicks(), snapshot.poisoner());
        }
        class_2960 dimension = snapshot.dimension();
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimension);
        class_3218 destination = player.method_5682().method_3847(key);
        class_243 pos = snapshot.position();
        // If the saved dimension cannot be found, the teleport is skipped and the player stays in
        // place, but velocity and fall distance are still applied.
        if (destination != null) {
            player.method_14251(destination, pos.field_1352, pos.field_1351, pos.field_1350, snapshot.yaw(),
                    snapshot.pitch());
        }
        player.method_18799(snapshot.velocity());
        player.field_6037 = true;
        player.field_6017 = snapshot.fallDistance();
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Reads the three ability lists from the data that has just been restored and passes each one
     * to its own ProjectJJK sync call.
     */
    private static void syncAbilityData(class_3222 player, class_2487 data) {
        // 10 is the compound tag type
        class_2499 inventory = data.method_10554("ability_inventory", 10);
        class_2499 slots = data.method_10554("abilities", 10);
        class_2499 keys = data.method_10554("abilities_key", 10);
        AbilityInventoryData.syncClient(player, inventory);
        ServerAbilitySlots.syncClient(player, slots);
        ServerAbilityKeySlots.syncClient(player, keys);
    }

    public static void restoreDeferred(class_3222 player) {
        // The snapshot is removed before the check, so when the core classes cannot be loaded it
        // is discarded without being restored.
        Snapshot snapshot = SNAPSHOTS.remove(player.method_5667());
        if (snapshot == null || !coreApiLoadable()) {
            return;
        }
        try {
            restore(player, snapshot);
        } catch (Throwable throwable) {
            Anshar.LOGGER.error("Could not restore deferred ProjectJJK snapshot for {}", player.method_5667(), throwable);
        }
    }

    /** Executes Gojo's linkage ability through ProjectJJK's registered server implementation. */
    public static boolean castGojoAbility(class_3222 player, int skill) {
        // Works only while the dependencies are usable and this player's component has the linkage
        // flagged active, which tickTransition sets at completion.
        if (!isAvailable() || !JujutsuPlayerComponent.KEY.get(player).isLinkageActive()) {
            return false;
        }
        // Skill 0 maps to blue, 1 to red and 3 to purple; every other value, including 2, returns
        // false.
        String id = switch (skill) {
            case 0 -> "blue";
            case 1 -> "red";
            case 3 -> "purple";
            default -> null;
        };
        if (id == null) {
            return false;
        }
        Ability ability = AbilityRegistry.getAbilityByIdentifier(id);
        // Returns false before spending anything when the ability is unregistered or still on
        // cooldown.
        if (ability == null || ProjectJJK.cooldownManager.isOnCooldown(player, id)) {
            return false;
        }
        IEntityDataSaver saver = (IEntityDataSaver) player;
        // The cost is truncated to an int and negatives become 0. Example: a cost of 12.7 requires
        // and later deducts 12.
        int cost = Math.max(0, (int) ability.getCost());
        if (CursedEnergyData.getEnergy(saver) < cost) {
            return false;
        }
        // The result's Boolean says whether the cast succeeded, and its Long is added to the base
        // cooldown below.
        class_3545<Boolean, Long> result = ability.onCast(player, 0L);
        if (!result.method_15442()) {
            return false;
        }
        // Example: a base cooldown of 40 plus an extra 5 gives 45, a fractional 20.5 rounds up to
        // 21, and a negative total becomes 0.
        int cooldown = Math.max(0, (int) Math.ceil(ability.getCooldown() + result.method_15441()));
        ProjectJJK.cooldownManager.startCooldown(player, id, cooldown);
        // Energy is deducted only after a successful cast, using the cost checked above.
        CursedEnergyData.setEnergy(saver, CursedEnergyData.getEnergy(saver) - cost);
        CursedEnergyData.syncCursedEnergy(CursedEnergyData.getEnergy(saver), player);
        return true;
    }

    /** Test helper that rolls back and restarts the linkage transition. */
    public static boolean forceSwitch(class_3222 gojo, class_3222 sukuna) {
        // Rolls back first so any existing snapshots are restored before new ones are taken.
        // Returns true only if beginIfAvailable actually armed a transition.
        if (gojo == null || sukuna == null || !isAvailable()) {
            return false;
        }
        rollback(gojo.method_5682(), "test_force_switch");
        beginIfAvailable(gojo, sukuna);
        return pendingGojo != null && pendingSukuna != null;
    }

    public static boolean hasSnapshot(UUID player) {
        return player != null && SNAPSHOTS.containsKey(player);
    }

    public static int snapshotCount() {
        return SNAPSHOTS.size();
    }

    public static boolean isTransitionPending() {
        // True while a transition is armed; both fields are set and cleared together.
        return pendingGojo != null || pendingSukuna != null;
    }

    public static int getTransitionTick() {
        return transitionTick;
    }

    public static int getTransitionDuration() {
        return transitionDuration;
    }

    public static int getTransitionStage() {
        return transitionStage;
    }

    private static class_2487 attributeNbt(class_3222 player, class_6880<class_1320> attribute) {
        // A player without the attribute yields a new empty compound, and restoreAttribute skips
        // that case.
        class_1324 instance = player.method_5996(attribute);
        return instance == null ? new class_2487() : instance.method_26839().method_10553();
    }

    private static void restoreAttribute(class_1324 attribute, class_2487 nbt) {
        // Does nothing when the player has no such attribute.
        if (attribute != null && !nbt.method_33133()) attribute.method_26833(nbt.method_10553());
    }

    private static Map<String, Long> copyCooldowns(Map<String, Long> source) {
        // Null becomes an empty immutable map, which restore treats as "no cooldown entry". A null
        // key or value in the source would make Map.copyOf throw, which aborts the snapshot.
        return source == null ? Map.of() : Map.copyOf(source);
    }

    /**
     * Each effect is copied into a new instance, so later changes to the player's effects do not
     * alter the saved list, and the returned list is immutable.
     */
    private static List<class_1293> copyEffects(class_3222 player) {
        List<class_1293> effects = new ArrayList<>();
        for (class_1293 effect : player.method_6026()) {
            effects.add(new class_1293(effect));
        }
        return List.copyOf(effects);
    }

    private static class_2487 abilitiesNbt(class_3222 player) {
        // Writes the player's abilities into a new compound, which restore later reads back from a
        // copy.
        class_2487 nbt = new class_2487();
        player.method_31549().method_7251(nbt);
        return nbt;
    }

    private static boolean coreApiLoadable() {
        // All six ProjectJJK classes used directly by this bridge must resolve; restoreDeferred
        // relies on this check alone.
        return classLoadable("net.hadences.util.IEntityDataSaver")
                && classLoadable("net.hadences.data.InnateClassData")
                && classLoadable("net.hadences.data.RankData")
                && classLoadable("net.hadences.data.CursedEnergyData")
                && classLoadable("net.hadences.data.CombatModeData")
                && classLoadable("net.hadences.game.system.ability.AbilityRegistry");
    }

    private static boolean classLoadable(String name) {
        try {
            // Passing false for initialize means only loading is tested, and no static
            // initializers run.
            Class.forName(name, false, ProjectJjkBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError exception) {
            return false;
        }
    }

    private static void clearPending() {
        // Resets only the transition state; SNAPSHOTS is untouched.
        pendingGojo = null;
        pendingSukuna = null;
        transitionTick = 0;
        transitionDuration = 0;
        transitionStage = 0;
    }

    /**
     * Holds the four dependency checks made by compatibilityReport.
     */
    public record CompatibilityReport(boolean projectJjkLoaded, boolean satinLoaded, boolean coreApiLoadable,
            boolean specterRuntimeLoadable) {
        public boolean available() {
            // Usable only when all four checks pass.
            return projectJjkLoaded && satinLoaded && coreApiLoadable && specterRuntimeLoadable;
        }

        public String reason() {
            // Returns the first failing check in a fixed order, so "satin_not_loaded" hides any
            // later failures; "ready" means all four checks passed.
            if (!projectJjkLoaded) return "projectjjk_not_loaded";
            if (!satinLoaded) return "satin_not_loaded";
            if (!coreApiLoadable) return "projectjjk_core_api_unloadable";
            if (!specterRuntimeLoadable) return "specter_particle_runtime_missing";
            return "ready";
        }
    }

    /**
     * Immutable record of everything restore writes back for one player, created once by snapshot
     * and kept in SNAPSHOTS until it is restored or dropped.
     */
    private record Snapshot(
            class_2487 projectData,
            float health,
            float absorption,
            Map<String, Long> cooldowns,
            class_2487 maxHealthAttribute,
            class_2487 armorAttribute,
            class_2487 toughnessAttribute,
            class_2487 movementSpeedAttribute,
            float san,
            JujutsuPlayerComponent.TimelineState timeline,
            WonderOfUComponent.TimelineState wonderTimeline,
            RemComponent.TimelineState remTimeline,
            KiraComponent.TimelineState kiraTimeline,
            RegulusComponent.TimelineState regulusTimeline,
            int poisonTicks,
            UUID poisoner,
            List<class_1293> effects,
            class_2960 dimension,
            class_243 position,
            float yaw,
            float pitch,
            class_243 velocity,
            float fallDistance,
            class_2499 inventory,
            int selectedSlot,
            class_2487 abilities
    ) {
    }
}
