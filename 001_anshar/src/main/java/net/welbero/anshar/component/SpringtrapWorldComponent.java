/*
 * Tracks one world's escape round for a single Springtrap player: the escape and frenzy flags,
 * placed traps, per-player cooldowns and stuns, a highlight toggle and a timed buff.
 * beginEscapeMode opens a round and endEscapeMode closes it; resetRound also clears the
 * once-per-round flag. Most mutators then call sync so clients receive the state that writeToNbt
 * produces. Every timer is stored as an absolute world tick from method_8510 and compared against
 * the current tick when queried, with -1 meaning unset. serverTick mirrors the throwing-axe config
 * into a synced field so clients can read it.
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
 * Springtrap escape state — traps and trap/dash/stun/ability cooldowns.
 */
public final class SpringtrapWorldComponent implements AutoSyncedComponent, ServerTickingComponent {
	public static final ComponentKey<SpringtrapWorldComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("springtrap"), SpringtrapWorldComponent.class);

	/**
	 * Supplies the current tick for every timer and the client/server check in
	 * isThrowingAxeEnabled.
	 */
	private final class_1937 world;
	private boolean escapeMode;
	private boolean frenzy;
	private boolean throwingAxeEnabled;
	private UUID springtrapUuid;
	/**
	 * Set by beginEscapeMode and kept through endEscapeMode; only resetRound clears it.
	 */
	private boolean triggeredThisRound;
	private final Set<UUID> chaseListeners = new HashSet<>();
	/**
	 * Tick at which the frenzy transformation began, or -1; transformationAge measures from it.
	 */
	private long transformationStartTick = -1L;
	private long dashStartTick = -1L;

	public static final int TRANSFORMATION_TICKS = 44;
	public static final int TRANSFORMATION_PARTICLE_TICKS = 70;

	/**
	 * Record equality covers both position and owner, so removeTrap drops the first trap matching
	 * both. Owner may be null when a trap was loaded without one.
	 */
	public record Trap(class_2338 pos, UUID owner) {
	}

	private final List<Trap> traps = new ArrayList<>();
	/**
	 * These maps hold the tick at which each player may act again, and a missing entry means
	 * ready. None of these maps is written to NBT.
	 */
	private final Map<UUID, Long> trapTriggerCooldownUntil = new HashMap<>();
	private final Map<UUID, Long> dashCooldownUntil = new HashMap<>();
	private final Map<UUID, Long> stunUntil = new HashMap<>();
	private boolean highlightMode;
	private long buffUntilTick = -1L;
	private final Map<UUID, Long> gBuffCooldownUntil = new HashMap<>();
	private final Map<UUID, Long> gHighlightCooldownUntil = new HashMap<>();
	/**
	 * Single countdowns shared across players. Each mark call overwrites them with the latest
	 * user's end tick, and the CooldownRemaining methods read these rather than the per-player
	 * maps.
	 */
	private long gBuffCdUntilTick = -1L;
	private long gHighlightCdUntilTick = -1L;

	public SpringtrapWorldComponent(class_1937 world) {
		this.world = world;
	}

	public boolean isEscapeMode() {
		return this.escapeMode;
	}

	public UUID getSpringtrapUuid() {
		return this.springtrapUuid;
	}

	public boolean isTriggeredThisRound() {
		return this.triggeredThisRound;
	}

	/** Clients read the synced value; the server reads the config directly. */
	public boolean isThrowingAxeEnabled() {
		return this.world.field_9236 ? this.throwingAxeEnabled : AnsharConfig.get().springtrap.throwingAxeEnabled();
	}

	@Override
	public void serverTick() {
		boolean enabled = AnsharConfig.get().springtrap.throwingAxeEnabled();
		// Syncs only when the config value changes, so an unchanged config adds no traffic per
		// tick.
		if (this.throwingAxeEnabled != enabled) {
			this.throwingAxeEnabled = enabled;
			this.sync();
		}
	}

	public boolean isFrenzied(UUID player) {
		// True only for the recorded Springtrap player while both escape and frenzy are on; a null
		// player never matches.
		return this.escapeMode && this.frenzy && player != null && player.equals(this.springtrapUuid);
	}

	public void setFrenzy(boolean enabled) {
		// Ignored outside escape mode or when the state already matches, so repeated calls do not
		// restart the transformation timer.
		if (!this.escapeMode || this.frenzy == enabled) return;
		this.frenzy = enabled;
		// Turning frenzy on restarts the transformation clock at the current tick. Turning it off
		// marks the clock unset and also drops the highlight and the buff.
		this.transformationStartTick = enabled ? this.world.method_8510() : -1L;
		this.dashStartTick = -1L;
		if (!enabled) {
			this.highlightMode = false;
			this.buffUntilTick = -1L;
		}
		this.sync();
	}

	public boolean isChaseListener(UUID player) {
		return this.chaseListeners.contains(player);
	}

	public void setChaseListeners(Set<UUID> listeners) {
		// The set equality check skips the clear, copy and sync when nothing changed. The
		// argument's elements are copied into the owned set, so the caller's set is not kept.
		if (this.chaseListeners.equals(listeners)) return;
		this.chaseListeners.clear();
		this.chaseListeners.addAll(listeners);
		this.sync();
	}

	public long transformationAge() {
		// Ticks since the transformation began, or -1 outside a frenzied escape or when no start
		// tick is set. For example, a start at 1000 read at 1030 gives 30.
		return this.escapeMode && this.frenzy && this.transformationStartTick >= 0 ? this.world.method_8510() - this.transformationStartTick : -1L;
	}

	public long dashAge() {
		// Same as transformationAge but needs only escape mode, not frenzy.
		return this.escapeMode && this.dashStartTick >= 0 ? this.world.method_8510() - this.dashStartTick : -1L;
	}

	public void beginDashAnimation() {
		this.dashStartTick = this.world.method_8510();
		this.sync();
	}

	/**
	 * Starts already frenzied and clears traps and cooldowns left from an earlier escape. It does
	 * not clear chase listeners.
	 */
	public void beginEscapeMode(UUID springtrap) {
		this.escapeMode = true;
		this.frenzy = true;
		this.springtrapUuid = springtrap;
		this.triggeredThisRound = true;
		this.transformationStartTick = this.world.method_8510();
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
		this.sync();
	}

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
		this.sync();
	}

	/**
	 * Same as endEscapeMode, but also clears triggeredThisRound and the two shared ability countdowns.
	 */
	public void resetRound() {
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
		this.sync();
	}

	/**
	 * Returns the internal list itself; changes made through it are not synced until some other
	 * call syncs.
	 */
	public List<Trap> traps() {
		return this.traps;
	}

	public void addTrap(class_2338 pos, UUID owner) {
		this.traps.add(new Trap(pos, owner));
		this.sync();
	}

	public void removeTrap(Trap trap) {
		this.traps.remove(trap);
		this.sync();
	}

	public boolean canTriggerTrap(UUID playerUuid) {
		Long until = this.trapTriggerCooldownUntil.get(playerUuid);
		// Ready once the current tick reaches the stored tick, and a player with no entry is
		// ready; canDash, canUseGBuff and canUseGHighlight follow the same rule.
		return until == null || this.world.method_8510() >= until;
	}

	public void markTrapTriggered(UUID playerUuid, long cooldownTicks) {
		// Overwrites any earlier cooldown and, unlike most mutators here, does not sync.
		this.trapTriggerCooldownUntil.put(playerUuid, this.world.method_8510() + cooldownTicks);
	}

	public boolean canDash(UUID playerUuid) {
		Long until = this.dashCooldownUntil.get(playerUuid);
		return until == null || this.world.method_8510() >= until;
	}

	public void markDashed(UUID playerUuid, long cooldownTicks) {
		this.dashCooldownUntil.put(playerUuid, this.world.method_8510() + cooldownTicks);
	}

	/** Shortens the remaining dash cooldown by the given fraction. */
	public void reduceDashCooldown(UUID playerUuid, double reduction) {
		Long until = this.dashCooldownUntil.get(playerUuid);
		// A missing entry or an already expired cooldown is left untouched.
		if (until == null || until <= this.world.method_8510()) return;
		long remaining = until - this.world.method_8510();
		// Example: with 100 ticks left and a reduction of 0.25, the result is 75, so the player
		// may dash 75 ticks from now. A reduction of 1 or more clamps to 0 and ends the cooldown
		// at once.
		long reduced = (long) (remaining * (1.0 - reduction));
		this.dashCooldownUntil.put(playerUuid, this.world.method_8510() + Math.max(0L, reduced));
	}

	public boolean isStunned(UUID playerUuid) {
		Long until = this.stunUntil.get(playerUuid);
		// Stunned strictly before the end tick. stun overwrites the entry, so a shorter stun
		// replaces a longer one that is still running.
		return until != null && this.world.method_8510() < until;
	}

	public void stun(UUID playerUuid, long ticks) {
		this.stunUntil.put(playerUuid, this.world.method_8510() + ticks);
		this.sync();
	}

	public boolean isHighlightMode() {
		return this.highlightMode;
	}

	public void toggleHighlightMode() {
		this.highlightMode = !this.highlightMode;
		this.sync();
	}

	public boolean canUseGBuff(UUID playerUuid) {
		Long until = this.gBuffCooldownUntil.get(playerUuid);
		return until == null || this.world.method_8510() >= until;
	}

	public void markGBuffUsed(UUID playerUuid, long cooldownTicks) {
		this.gBuffCooldownUntil.put(playerUuid, this.world.method_8510() + cooldownTicks);
		// Also stamps the shared countdown, which, unlike the per-player map, is written to NBT
		// and so reaches clients.
		this.gBuffCdUntilTick = this.world.method_8510() + cooldownTicks;
		this.sync();
	}

	public boolean canUseGHighlight(UUID playerUuid) {
		Long until = this.gHighlightCooldownUntil.get(playerUuid);
		return until == null || this.world.method_8510() >= until;
	}

	public void markGHighlightUsed(UUID playerUuid, long cooldownTicks) {
		this.gHighlightCooldownUntil.put(playerUuid, this.world.method_8510() + cooldownTicks);
		this.gHighlightCdUntilTick = this.world.method_8510() + cooldownTicks;
		this.sync();
	}

	public long gBuffCooldownRemaining() {
		// Zero when unset or expired; otherwise the end tick minus the current tick.
		return this.gBuffCdUntilTick < 0 ? 0L : Math.max(0L, this.gBuffCdUntilTick - this.world.method_8510());
	}

	public long gHighlightCooldownRemaining() {
		return this.gHighlightCdUntilTick < 0 ? 0L : Math.max(0L, this.gHighlightCdUntilTick - this.world.method_8510());
	}

	public boolean isGBuffActive() {
		return this.buffUntilTick >= 0 && this.world.method_8510() < this.buffUntilTick;
	}

	public int gBuffRemainingTicks() {
		// Clamped to 0..200, so an expired or unset buff reports 0 rather than a negative count.
		return (int) Math.clamp(this.buffUntilTick - this.world.method_8510(), 0L, 200L);
	}

	public void startGBuff(long durationTicks) {
		// Duration is capped at 200 ticks and floored at 0, so startGBuff(300) at tick 1000 ends
		// at 1200.
		this.buffUntilTick = this.world.method_8510() + Math.clamp(durationTicks, 0L, 200L);
		this.sync();
	}

	public void clearGBuff() {
		// Marks the buff unset. Unlike startGBuff it does not sync, so clients only see the change
		// at the next sync.
		this.buffUntilTick = -1L;
	}

	public void sync() {
		KEY.sync(this.world);
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		this.throwingAxeEnabled = tag.method_10577("throwingAxeEnabled");
		this.escapeMode = tag.method_10577("escapeMode");
		// A tag without a frenzy key loads as frenzied while in escape mode; outside escape mode,
		// frenzy always loads false.
		this.frenzy = this.escapeMode && (!tag.method_10545("frenzy") || tag.method_10577("frenzy"));
		this.triggeredThisRound = tag.method_10577("triggeredThisRound");
		// Missing start ticks load as -1, meaning unset.
		this.transformationStartTick = tag.method_10545("transformationStartTick") ? tag.method_10537("transformationStartTick") : -1L;
		this.dashStartTick = tag.method_10545("dashStartTick") ? tag.method_10537("dashStartTick") : -1L;
		this.chaseListeners.clear();
		// Each listener is a compound holding a player UUID, and entries without one are skipped.
		class_2499 listeners = tag.method_10554("chaseListeners", 10);
		for (int i = 0; i < listeners.size(); i++) {
			class_2487 listener = listeners.method_10602(i);
			if (listener.method_25928("player")) {
				this.chaseListeners.add(listener.method_25926("player"));
			}
		}
		this.highlightMode = tag.method_10577("highlightMode");
		// These three load as 0 when absent rather than -1. A value of 0 still reads as expired
		// once the world clock is past it.
		this.buffUntilTick = tag.method_10537("buffUntilTick");
		this.gBuffCdUntilTick = tag.method_10537("gBuffCdUntilTick");
		this.gHighlightCdUntilTick = tag.method_10537("gHighlightCdUntilTick");
		this.springtrapUuid = tag.method_25928("springtrapUuid") ? tag.method_25926("springtrapUuid") : null;
		this.traps.clear();
		class_2499 trapList = tag.method_10554("traps", 10);
		for (int i = 0; i < trapList.size(); i++) {
			class_2487 t = trapList.method_10602(i);
			// Each trap's position is stored as separate x, y and z ints, and the owner is
			// optional.
			this.traps.add(new Trap(new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z")), t.method_25928("owner") ? t.method_25926("owner") : null));
		}
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		// Writes through isThrowingAxeEnabled, so the server sends the config value itself rather
		// than the cached field.
		tag.method_10556("throwingAxeEnabled", this.isThrowingAxeEnabled());
		tag.method_10556("escapeMode", this.escapeMode);
		tag.method_10556("frenzy", this.frenzy);
		tag.method_10556("triggeredThisRound", this.triggeredThisRound);
		tag.method_10544("transformationStartTick", this.transformationStartTick);
		tag.method_10544("dashStartTick", this.dashStartTick);
		class_2499 listeners = new class_2499();
		for (UUID player : this.chaseListeners) {
			class_2487 listener = new class_2487();
			listener.method_25927("player", player);
			listeners.add(listener);
		}
		tag.method_10566("chaseListeners", listeners);
		tag.method_10556("highlightMode", this.highlightMode);
		tag.method_10544("buffUntilTick", this.buffUntilTick);
		tag.method_10544("gBuffCdUntilTick", this.gBuffCdUntilTick);
		tag.method_10544("gHighlightCdUntilTick", this.gHighlightCdUntilTick);
		// The UUID is written only when set, matching the presence check on read.
		if (this.springtrapUuid != null) {
			tag.method_25927("springtrapUuid", this.springtrapUuid);
		}
		class_2499 trapList = new class_2499();
		for (Trap trap : this.traps) {
			class_2487 t = new class_2487();
			t.method_10569("x", trap.pos().method_10263());
			t.method_10569("y", trap.pos().method_10264());
			t.method_10569("z", trap.pos().method_10260());
			if (trap.owner() != null) t.method_25927("owner", trap.owner());
			trapList.add(t);
		}
		tag.method_10566("traps", trapList);
	}
}
