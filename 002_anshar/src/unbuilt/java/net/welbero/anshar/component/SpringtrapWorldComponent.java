/*
 * Tracks one world's Springtrap round: whether escape mode and its frenzy are on, which player is
 * Springtrap, placed traps, per-player cooldowns and stuns, a highlight toggle and a timed buff.
 * Timers store absolute world game times at which an effect started or ends, and the query methods
 * compare them with the current time, so nothing counts down per tick. beginEscapeMode,
 * endEscapeMode and resetRound each set many fields together and then sync, while the server tick
 * only mirrors the throwing-axe config setting into its synced copy. The NBT methods carry the
 * flags, timestamps, chase listeners and traps, but not the per-player cooldown and stun maps.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * World-level state for the Springtrap escape mode, synced to clients.
 */
public final class SpringtrapWorldComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SpringtrapWorldComponent> KEY =
            ComponentRegistry.getOrCreate(AnsharIds.id("springtrap"), SpringtrapWorldComponent.class);

    private final class_1937 world;

    /** Whether the escape phase is active this round. */
    private boolean escapeMode;
    /** Whether the escape frenzy is currently active. */
    private boolean frenzy;
    /**
     * Throwing-axe setting copied from the server config; clients read this
     * synced copy.
     */
    private boolean throwingAxeEnabled;
    /** UUID of the assigned Springtrap this round. */
    private UUID springtrapUuid;
    /** True once Springtrap has been chosen this game-round. */
    private boolean triggeredThisRound;

    public SpringtrapWorldComponent(class_1937 world) {
        this.world = world;
    }

    public boolean isEscapeMode() {
        return escapeMode;
    }

    public UUID getSpringtrapUuid() {
        return springtrapUuid;
    }

    public boolean isTriggeredThisRound() {
        return triggeredThisRound;
    }

    public boolean isThrowingAxeEnabled() {
        // On the client side the synced copy is returned, while on the server the config is read
        // directly, so the server's answer never lags behind a config change.
        return world.field_9236 ? throwingAxeEnabled : AnsharConfig.get().springtrap.throwingAxeEnabled();
    }

    public void serverTick() {
        // Copies the config into the synced field each tick and syncs only when the value changed,
        // so clients get one update per change rather than one every tick.
        boolean enabled = AnsharConfig.get().springtrap.throwingAxeEnabled();
        if (throwingAxeEnabled != enabled) {
            throwingAxeEnabled = enabled;
            sync();
        }
    }

    /** True only for the assigned Springtrap while the escape frenzy is active. */
    public boolean isFrenzied(UUID player) {
        // A null player gives false even when springtrapUuid is also null.
        return escapeMode && frenzy && player != null && player.equals(springtrapUuid);
    }

    public void setFrenzy(boolean enabled) {
        // Ignored outside escape mode and when the flag already matches, so repeated calls neither
        // restart the transformation clock nor sync.
        if (!escapeMode || frenzy == enabled) {
            return;
        }
        frenzy = enabled;
        // Entering the frenzy restarts the transformation clock
        transformationStartTick = enabled ? world.method_8510() : -1L;
        // Any frenzy change cancels a running dash animation, and leaving the frenzy also turns
        // off highlight mode and ends the buff, while cooldowns stay.
        dashStartTick = -1L;
        if (!enabled) {
            highlightMode = false;
            buffUntilTick = -1L;
        }
        sync();
    }

    /** Players who hear the chase music. */
    private final Set<UUID> chaseListeners = new HashSet<>();

    /**
     * World game time at which the current frenzy began, or -1. It is set by beginEscapeMode and
     * by setFrenzy(true).
     */
    private long transformationStartTick = -1L;

    public static final int TRANSFORMATION_TICKS = 44;
    public static final int TRANSFORMATION_PARTICLE_TICKS = 70;

    public boolean isChaseListener(UUID player) {
        return chaseListeners.contains(player);
    }

    /** Overwrites the chase-listener set. Syncs only on change. */
    public void setChaseListeners(Set<UUID> listeners) {
        // Compares by set equality first, so passing the same members in a new set causes no sync.
        // The argument's members are copied into the owned set, and the argument itself is not
        // kept.
        if (chaseListeners.equals(listeners)) return;
        chaseListeners.clear();
        chaseListeners.addAll(listeners);
        sync();
    }

    /** Ticks since the transformation began, or {@code -1} when inactive. */
    public long transformationAge() {
        // Gives -1 unless escape mode, the frenzy and a start time are all present: a start at
        // time 1000 read at time 1030 gives 30.
        return escapeMode && frenzy && transformationStartTick >= 0 ? world.method_8510() - transformationStartTick : -1L;
    }

    private long dashStartTick = -1L;

    /** Ticks since the dash animation started, or {@code -1} when not dashing. */
    public long dashAge() {
        // Unlike transformationAge, this needs only escape mode and a recorded start, not the
        // frenzy.
        return escapeMode && dashStartTick >= 0 ? world.method_8510() - dashStartTick : -1L;
    }

    /** Records the dash start for the client animation. */
    public void beginDashAnimation() {
        // Overwrites any earlier start, so calling it again mid-dash restarts the animation age
        // from 0.
        dashStartTick = world.method_8510();
        sync();
    }

    /**
     * Enters the escape frenzy with the given player as Springtrap and clears
     * all trap, cooldown and buff state.
     */
    public void beginEscapeMode(UUID springtrap) {
        // Chase listeners are left as they were, unlike in endEscapeMode and resetRound.
        this.escapeMode = true;
        this.frenzy = true;
        this.springtrapUuid = springtrap;
        this.triggeredThisRound = true;
        this.transformationStartTick = world.method_8510();
        this.dashStartTick = -1L;
        this.traps.clear();
        this.trapTriggerCooldownUntil.clear();
        this.dashCooldownUntil.clear();
        this.stunUntil.clear();
        this.highlightMode = false;
        this.buffUntilTick = -1L;
        this.gBuffCooldownUntil.clear();
        this.gHighlightCooldownUntil.clear();
        this.gBuffCdUntilTick = -1L;
        this.gHighlightCdUntilTick = -1L;
        sync();
    }

    /**
     * Leaves triggeredThisRound set, so the round still counts as having had a Springtrap. The HUD
     * cooldown end times gBuffCdUntilTick and gHighlightCdUntilTick are also kept.
     */
    public void endEscapeMode() {
        this.escapeMode = false;
        this.frenzy = false;
        this.transformationStartTick = -1L;
        this.dashStartTick = -1L;
        this.chaseListeners.clear();
        this.springtrapUuid = null;
        this.traps.clear();
        this.trapTriggerCooldownUntil.clear();
        this.dashCooldownUntil.clear();
        this.stunUntil.clear();
        this.highlightMode = false;
        this.buffUntilTick = -1L;
        this.gBuffCooldownUntil.clear();
        this.gHighlightCooldownUntil.clear();
        sync();
    }

    /** Reset all state for a fresh game-round. */
    public void resetRound() {
        // The only method that clears triggeredThisRound, and it also clears every field the other
        // two transitions touch.
        this.escapeMode = false;
        this.frenzy = false;
        this.transformationStartTick = -1L;
        this.dashStartTick = -1L;
        this.chaseListeners.clear();
        this.springtrapUuid = null;
        this.triggeredThisRound = false;
        this.traps.clear();
        this.trapTriggerCooldownUntil.clear();
        this.dashCooldownUntil.clear();
        this.stunUntil.clear();
        this.highlightMode = false;
        this.buffUntilTick = -1L;
        this.gBuffCooldownUntil.clear();
        this.gHighlightCooldownUntil.clear();
        this.gBuffCdUntilTick = -1L;
        this.gHighlightCdUntilTick = -1L;
        sync();
    }

    /**
     * A trap position with its placer. The owner is null when a loaded trap had no owner entry.
     */
    public record Trap(class_2338 pos, UUID owner) {}

    /**
     * Duplicates are allowed, and removeTrap drops the first entry that is equal by position and
     * owner.
     */
    private final List<Trap> traps = new ArrayList<>();
    /**
     * Each map holds, per player UUID, the world time until which that player is blocked. Entries
     * are removed only by the round transitions, and none of these maps is written to NBT.
     */
    private final Map<UUID, Long> trapTriggerCooldownUntil = new HashMap<>();
    private final Map<UUID, Long> dashCooldownUntil = new HashMap<>();
    private final Map<UUID, Long> stunUntil = new HashMap<>();
    private boolean highlightMode;
    /** Game tick when the active G-buff expires, or -1 when inactive. */
    private long buffUntilTick = -1L;
    private final Map<UUID, Long> gBuffCooldownUntil = new HashMap<>();
    private final Map<UUID, Long> gHighlightCooldownUntil = new HashMap<>();
    /** Synced cooldown ends (world game time) for the client HUD, or -1. */
    private long gBuffCdUntilTick = -1L;
    private long gHighlightCdUntilTick = -1L;

    public List<Trap> traps() {
        // Returns the list itself, not a copy, and adding or removing through it does not sync.
        return traps;
    }

    public void addTrap(class_2338 pos, UUID owner) {
        traps.add(new Trap(pos, owner));
        sync();
    }

    public void removeTrap(Trap trap) {
        traps.remove(trap);
        sync();
    }

    public boolean canTriggerTrap(UUID playerUuid) {
        Long until = trapTriggerCooldownUntil.get(playerUuid);
        // Ready once the current time reaches the stored end, and a player with no entry is ready.
        return until == null || world.method_8510() >= until;
    }

    public void markTrapTriggered(UUID playerUuid, long cooldownTicks) {
        // Does not sync, and the cooldown map is neither synced nor saved.
        trapTriggerCooldownUntil.put(playerUuid, world.method_8510() + cooldownTicks);
    }

    public boolean canDash(UUID playerUuid) {
        Long until = dashCooldownUntil.get(playerUuid);
        return until == null || world.method_8510() >= until;
    }

    public void markDashed(UUID playerUuid, long cooldownTicks) {
        dashCooldownUntil.put(playerUuid, world.method_8510() + cooldownTicks);
    }

    /** Reduce the player's remaining dash cooldown by a fraction (e.g. 0.5 halves it). */
    public void reduceDashCooldown(UUID playerUuid, double reduction) {
        // Only a cooldown that is still running is shortened. The new end is now plus the scaled
        // remainder, truncated and floored at 0: 100 ticks left with a reduction of 0.5 gives 50,
        // and a reduction above 1 ends the cooldown at once.
        Long until = dashCooldownUntil.get(playerUuid);
        if (until != null && until > world.method_8510()) {
            long remaining = until - world.method_8510();
            long newRemaining = Math.max(0, (long) (remaining * (1.0 - reduction)));
            dashCooldownUntil.put(playerUuid, world.method_8510() + newRemaining);
        }
    }

    public boolean isStunned(UUID playerUuid) {
        Long until = stunUntil.get(playerUuid);
        // Uses a strict comparison, so a stun ending at time 200 no longer applies at time 200,
        // which matches the >= readiness checks elsewhere.
        return until != null && world.method_8510() < until;
    }

    public void stun(UUID playerUuid, long ticks) {
        stunUntil.put(playerUuid, world.method_8510() + ticks);
        sync();
    }

    public boolean isHighlightMode() {
        return highlightMode;
    }

    public void toggleHighlightMode() {
        highlightMode = !highlightMode;
        sync();
    }

    public boolean canUseGBuff(UUID playerUuid) {
        Long until = gBuffCooldownUntil.get(playerUuid);
        return until == null || world.method_8510() >= until;
    }

    public void markGBuffUsed(UUID playerUuid, long cooldownTicks) {
        gBuffCooldownUntil.put(playerUuid, world.method_8510() + cooldownTicks);
        // Besides the per-player end, records a single world-wide end for the HUD, overwritten by
        // whichever player used the buff last.
        gBuffCdUntilTick = world.method_8510() + cooldownTicks;
        sync();
    }

    public boolean canUseGHighlight(UUID playerUuid) {
        Long until = gHighlightCooldownUntil.get(playerUuid);
        return until == null || world.method_8510() >= until;
    }

    public void markGHighlightUsed(UUID playerUuid, long cooldownTicks) {
        gHighlightCooldownUntil.put(playerUuid, world.method_8510() + cooldownTicks);
        gHighlightCdUntilTick = world.method_8510() + cooldownTicks;
        sync();
    }

    /** Remaining G-buff cooldown in ticks (0 = ready), readable on the client. */
    public long gBuffCooldownRemaining() {
        // A negative end means no cooldown has been recorded and gives 0. Otherwise the remainder
        // is floored at 0: an end of 500 at time 420 gives 80.
        return gBuffCdUntilTick < 0 ? 0 : Math.max(0, gBuffCdUntilTick - world.method_8510());
    }

    public long gHighlightCooldownRemaining() {
        return gHighlightCdUntilTick < 0 ? 0 : Math.max(0, gHighlightCdUntilTick - world.method_8510());
    }

    public boolean isGBuffActive() {
        // Active only before the end time, and the -1 set by clearGBuff or setFrenzy(false) makes
        // it inactive.
        return buffUntilTick >= 0 && world.method_8510() < buffUntilTick;
    }

    public void startGBuff(long durationTicks) {
        // Neither this nor clearGBuff syncs, so clients learn the new end only at the next sync
        // started elsewhere.
        this.buffUntilTick = world.method_8510() + durationTicks;
    }

    public void clearGBuff() {
        this.buffUntilTick = -1L;
    }

    public void sync() {
        KEY.sync(world);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
        throwingAxeEnabled = tag.method_10577("throwingAxeEnabled");
        escapeMode = tag.method_10577("escapeMode");
        // The frenzy is never true outside escape mode, and a tag with escape mode but no frenzy
        // key loads with the frenzy on.
        frenzy = escapeMode && (!tag.method_10545("frenzy") || tag.method_10577("frenzy"));
        triggeredThisRound = tag.method_10577("triggeredThisRound");
        // Missing timestamps fall back to -1, the inactive value.
        transformationStartTick = tag.method_10545("transformationStartTick") ? tag.method_10537("transformationStartTick") : -1L;
        dashStartTick = tag.method_10545("dashStartTick") ? tag.method_10537("dashStartTick") : -1L;

        chaseListeners.clear();
        class_2499 listeners = tag.method_10554("chaseListeners", 10);
        for (int i = 0; i < listeners.size(); i++) {
            class_2487 listenerTag = listeners.method_10602(i);
            // Entries without a player UUID are skipped.
            if (listenerTag.method_25928("player")) {
                chaseListeners.add(listenerTag.method_25926("player"));
            }
        }

        highlightMode = tag.method_10577("highlightMode");
        buffUntilTick = tag.method_10537("buffUntilTick");
        gBuffCdUntilTick = tag.method_10537("gBuffCdUntilTick");
        gHighlightCdUntilTick = tag.method_10537("gHighlightCdUntilTick");
        // springtrapUuid is null when the tag has no UUID under that key.
        springtrapUuid = tag.method_25928("springtrapUuid") ? tag.method_25926("springtrapUuid") : null;

        traps.clear();
        class_2499 trapList = tag.method_10554("traps", 10);
        for (int i = 0; i < trapList.size(); i++) {
            class_2487 trapTag = trapList.method_10602(i);
            traps.add(new Trap(
                    new class_2338(trapTag.method_10550("x"), trapTag.method_10550("y"), trapTag.method_10550("z")),
                    trapTag.method_25928("owner") ? trapTag.method_25926("owner") : null
            ));
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
        // Uses isThrowingAxeEnabled(), so the server writes the current config value rather than
        // the mirrored field.
        tag.method_10556("throwingAxeEnabled", isThrowingAxeEnabled());
        tag.method_10556("escapeMode", escapeMode);
        tag.method_10556("frenzy", frenzy);
        tag.method_10556("triggeredThisRound", triggeredThisRound);
        // Timestamps are written even when they are -1, so they survive a round trip unchanged.
        tag.method_10544("transformationStartTick", transformationStartTick);
        tag.method_10544("dashStartTick", dashStartTick);

        class_2499 listeners = new class_2499();
        for (UUID player : chaseListeners) {
            class_2487 listenerTag = new class_2487();
            listenerTag.method_25927("player", player);
            listeners.add(listenerTag);
        }
        tag.method_10566("chaseListeners", listeners);

        tag.method_10556("highlightMode", highlightMode);
        tag.method_10544("buffUntilTick", buffUntilTick);
        tag.method_10544("gBuffCdUntilTick", gBuffCdUntilTick);
        tag.method_10544("gHighlightCdUntilTick", gHighlightCdUntilTick);
        // Omitted when null, and readFromNbt turns the missing key back into null.
        if (springtrapUuid != null) {
            tag.method_25927("springtrapUuid", springtrapUuid);
        }

        class_2499 trapList = new class_2499();
        for (Trap trap : traps) {
            class_2487 trapTag = new class_2487();
            // Each trap is stored as integer x, y and z plus an optional owner UUID.
            trapTag.method_10569("x", trap.pos().method_10263());
            trapTag.method_10569("y", trap.pos().method_10264());
            trapTag.method_10569("z", trap.pos().method_10260());
            if (trap.owner() != null) {
                trapTag.method_25927("owner", trap.owner());
            }
            trapList.add(trapTag);
        }
        tag.method_10566("traps", trapList);
    }
}
