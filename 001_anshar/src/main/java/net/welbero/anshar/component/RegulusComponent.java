/*
 * Holds per-player state for the Regulus role: a contract with a target, a stasis field, two
 * cooldowns, whether another player has contracted or frozen this one, and one saved
 * dimension-and-position lock. Server code changes the state through its bind, clear and start
 * methods, which call sync to send it only to the owning player. tickServerTimers counts down on
 * the server, and clientTick repeats the countdown on the client between syncs. The contract and
 * the freeze share the one lock, so clearing either keeps the lock while the other still needs it.
 * Timeline snapshots and NBT both carry every field except lockedTeleportId.
 */
package net.welbero.anshar.component;

import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ClientTickingComponent;

public final class RegulusComponent implements AutoSyncedComponent, ClientTickingComponent {
    public static final ComponentKey<RegulusComponent> KEY = ComponentRegistry.getOrCreate(
            Anshar.id("regulus"), RegulusComponent.class
    );

    /**
     * The owning player: sync targets it, shouldSyncWith accepts only it, and tickServerTimers
     * reads its field_6012 counter.
     */
    private final class_1657 player;

    private boolean regulusRole;
    private boolean lionsHeartActive;
    /**
     * UUID of the player this one holds a contract with, or null when there is none; bindContract
     * sets lionsHeartActive and smallKingActive from whether it is null.
     */
    private UUID contractTarget;
    private boolean smallKingActive;
    private int contractCooldownTicks;
    private int stasisCooldownTicks;
    private int stasisFieldTicks;
    /**
     * The other side of a contract: the UUID of whoever holds one on this player, or null.
     */
    private UUID contractedBy;
    private int frozenTicks;
    private UUID frozenBy;
    /**
     * The lock is this dimension plus lockX, lockY and lockZ, used by an active contract and by a
     * freeze alike; a null dimension means no lock, and the coordinates are then 0.
     */
    private class_2960 lockDimension;
    private double lockX;
    private double lockY;
    private double lockZ;
    /**
     * -1 means no teleport is tracked; the value is never written to NBT or to a snapshot, so
     * loading or restoring resets it to -1.
     */
    private int lockedTeleportId = -1;

    public RegulusComponent(class_1657 player) {
        this.player = player;
    }

    /**
     * Puts every field back to its starting value and syncs once at the end, so the client
     * receives a single cleared state.
     */
    public void reset() {
        this.regulusRole = false;
        this.lionsHeartActive = false;
        this.contractTarget = null;
        this.smallKingActive = false;
        this.contractCooldownTicks = 0;
        this.stasisCooldownTicks = 0;
        this.stasisFieldTicks = 0;
        this.contractedBy = null;
        this.frozenTicks = 0;
        this.frozenBy = null;
        this.clearLock();
        this.lockedTeleportId = -1;
        this.sync();
    }

    public void initializeRole() {
        // reset already syncs; this second sync sends the role flag set after it.
        this.reset();
        this.regulusRole = true;
        this.sync();
    }

    public boolean isRegulusRole() {
        return this.regulusRole;
    }

    public void setRegulusRole(boolean regulusRole) {
        // Syncs only on a real change, so repeated calls with the same value send nothing.
        if (this.regulusRole != regulusRole) {
            this.regulusRole = regulusRole;
            this.sync();
        }
    }

    public boolean isLionsHeartActive() {
        return this.lionsHeartActive;
    }

    public UUID getContractTarget() {
        return this.contractTarget;
    }

    public boolean isSmallKingActive() {
        return this.smallKingActive;
    }

    public int getContractCooldownTicks() {
        return this.contractCooldownTicks;
    }

    public int getStasisCooldownTicks() {
        return this.stasisCooldownTicks;
    }

    public int getStasisFieldTicks() {
        return this.stasisFieldTicks;
    }

    public UUID getContractedBy() {
        return this.contractedBy;
    }

    public boolean isContracted() {
        return this.contractedBy != null;
    }

    public int getFrozenTicks() {
        return this.frozenTicks;
    }

    public UUID getFrozenBy() {
        return this.frozenBy;
    }

    public boolean isFrozen() {
        // Needs both a positive count and a source; each path that ends a freeze clears the two
        // together.
        return this.frozenTicks > 0 && this.frozenBy != null;
    }

    public int getLockedTeleportId() {
        return this.lockedTeleportId;
    }

    public void trackLockedTeleport(int id) {
        this.lockedTeleportId = id;
    }

    public void clearLockedTeleportTracking() {
        this.lockedTeleportId = -1;
    }

    public class_2960 getLockDimension() {
        return this.lockDimension;
    }

    public class_243 getLockPosition() {
        // Built new on each call from the stored coordinates; with no lock it gives (0, 0, 0).
        return new class_243(this.lockX, this.lockY, this.lockZ);
    }

    /**
     * A null target still stores the lock and the cooldown but leaves both flags false; a negative
     * cooldown such as -5 becomes 0. position must not be null, because setLock reads its
     * coordinates.
     */
    public void bindContract(UUID target, class_2960 dimension, class_243 position, int cooldownTicks) {
        this.contractTarget = target;
        this.lionsHeartActive = target != null;
        this.smallKingActive = target != null;
        this.contractCooldownTicks = Math.max(0, cooldownTicks);
        this.setLock(dimension, position);
        this.sync();
    }

    /**
     * Cooldowns are left running. While the player is frozen, the lock also anchors the freeze, so it
     * stays.
     */
    public void clearHeart() {
        this.contractTarget = null;
        this.lionsHeartActive = false;
        this.smallKingActive = false;
        // The stasis field ends together with the heart, while stasisCooldownTicks keeps counting
        // down.
        this.stasisFieldTicks = 0;
        if (!this.isFrozen()) {
            this.clearLock();
        }
        this.sync();
    }

    public void setContractedBy(UUID source) {
        // Objects.equals treats two nulls as equal, so setting null when the value is already null
        // does not sync.
        if (!Objects.equals(this.contractedBy, source)) {
            this.contractedBy = source;
            this.sync();
        }
    }

    public void clearContractedBy(UUID source) {
        // A null source clears whatever contractor is set; otherwise only the matching contractor
        // clears it, so ending one contract does not remove a mark placed by another player.
        if (source == null || source.equals(this.contractedBy)) {
            this.contractedBy = null;
            this.sync();
        }
    }

    public void beginStasis(int durationTicks, int cooldownTicks) {
        this.stasisFieldTicks = Math.max(0, durationTicks);
        this.stasisCooldownTicks = Math.max(0, cooldownTicks);
        this.sync();
    }

    public void clearStasis() {
        // Returning early avoids a sync when no field is running.
        if (this.stasisFieldTicks == 0) {
            return;
        }
        this.stasisFieldTicks = 0;
        this.sync();
    }

    public boolean startFrozen(UUID source, int ticks, class_2960 dimension, class_243 position) {
        if (source == null || ticks <= 0) {
            return false;
        }

        // These three values record the state before the call, so the sync below runs only when
        // something changed.
        boolean newlyFrozen = !this.isFrozen();
        boolean sourceChanged = !Objects.equals(this.frozenBy, source);
        int previousTicks = this.frozenTicks;

        this.frozenBy = source;
        // An existing freeze is never shortened: one at 40 ticks hit with 20 stays at 40, frozenBy
        // switches to the new source, and the call returns false.
        this.frozenTicks = Math.max(this.frozenTicks, ticks);
        // Only a fresh freeze sets the lock, so a repeated freeze keeps the first anchor position.
        if (newlyFrozen) {
            this.setLock(dimension, position);
        }

        if (newlyFrozen || sourceChanged || this.frozenTicks != previousTicks) {
            this.sync();
        }
        return newlyFrozen;
    }

    public void clearFrozen() {
        // Nothing frozen, no source and no tracked teleport means there is nothing to clear or
        // sync.
        if (!this.isFrozen() && this.frozenBy == null && this.lockedTeleportId < 0) {
            return;
        }

        this.frozenTicks = 0;
        this.frozenBy = null;
        this.lockedTeleportId = -1;
        // An active contract still uses the lock, so it is kept.
        if (!this.lionsHeartActive) {
            this.clearLock();
        }
        this.sync();
    }

    public boolean tickServerTimers() {
        return this.tickServerTimers(false);
    }

    /**
     * Returns true only on the tick a freeze runs out. Plain countdowns are not synced, because
     * clientTick counts the same way on the client. With the penalty, two of every three ticks
     * decrement, so a 10-tick cooldown takes about 15 ticks.
     */
    public boolean tickServerTimers(boolean cooldownPenalty) {
        boolean frozenExpired = false;
        // With the penalty, cooldowns skip every third tick
        boolean decrementCooldowns = !cooldownPenalty || this.player.field_6012 % 3 != 0;
        if (this.contractCooldownTicks > 0 && decrementCooldowns) {
            this.contractCooldownTicks--;
        }

        if (this.stasisCooldownTicks > 0 && decrementCooldowns) {
            this.stasisCooldownTicks--;
        }

        // The stasis field and the freeze count down every tick whether or not the penalty
        // applies.
        if (this.stasisFieldTicks > 0) {
            this.stasisFieldTicks--;
        }

        if (this.frozenTicks > 0) {
            this.frozenTicks--;
            // On the last tick of a freeze the source and, unless a contract holds it, the lock
            // are cleared, then a sync lets the client see the end at once.
            if (this.frozenTicks == 0) {
                this.frozenBy = null;
                if (!this.lionsHeartActive) {
                    this.clearLock();
                }
                this.sync();
                frozenExpired = true;
            }
        }
        return frozenExpired;
    }

    @Override
    public void clientTick() {
        if (this.contractCooldownTicks > 0) {
            this.contractCooldownTicks--;
        }

        if (this.stasisCooldownTicks > 0) {
            this.stasisCooldownTicks--;
        }

        if (this.stasisFieldTicks > 0) {
            this.stasisFieldTicks--;
        }

        if (this.frozenTicks > 0) {
            this.frozenTicks--;
            if (this.frozenTicks == 0) {
                this.frozenBy = null;
                this.lockedTeleportId = -1;
                if (!this.lionsHeartActive) {
                    this.clearLock();
                }
            }
        }
    }

    /**
     * Copies field_1352, field_1351 and field_1350 into lockX, lockY and lockZ, so the caller's
     * position object is not kept.
     */
    private void setLock(class_2960 dimension, class_243 position) {
        this.lockDimension = dimension;
        this.lockX = position.field_1352;
        this.lockY = position.field_1351;
        this.lockZ = position.field_1350;
    }

    private void clearLock() {
        this.lockDimension = null;
        this.lockX = 0.0;
        this.lockY = 0.0;
        this.lockZ = 0.0;
    }

    /**
     * The snapshot holds all persistent state; lockedTeleportId is left out.
     */
    public TimelineState captureTimeline() {
        return new TimelineState(
                this.regulusRole,
                this.lionsHeartActive,
                this.contractTarget,
                this.smallKingActive,
                this.contractCooldownTicks,
                this.stasisCooldownTicks,
                this.stasisFieldTicks,
                this.contractedBy,
                this.frozenTicks,
                this.frozenBy,
                this.lockDimension,
                this.lockX,
                this.lockY,
                this.lockZ
                );
    }

    public void restoreTimeline(TimelineState state) {
        this.regulusRole = state.regulusRole();
        this.lionsHeartActive = state.lionsHeartActive();
        this.contractTarget = state.contractTarget();
        this.smallKingActive = state.smallKingActive();
        this.contractCooldownTicks = state.contractCooldownTicks();
        this.stasisCooldownTicks = state.stasisCooldownTicks();
        this.stasisFieldTicks = state.stasisFieldTicks();
        this.contractedBy = state.contractedBy();
        this.frozenTicks = state.frozenTicks();
        this.frozenBy = state.frozenBy();
        // Tracking is not part of a snapshot, so any pending id is dropped.
        this.lockedTeleportId = -1;
        this.lockDimension = state.lockDimension();
        this.lockX = state.lockX();
        this.lockY = state.lockY();
        this.lockZ = state.lockZ();
        this.sync();
    }

    public void sync() {
        KEY.sync(this.player);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        // Compares references, so only the owning player receives this component's sync.
        return player == this.player;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        this.regulusRole = tag.method_10577("regulusRole");
        this.lionsHeartActive = tag.method_10577("lionsHeartActive");
        // UUID keys are optional: an absent key reads as null, which matches writeToNbt leaving
        // out null UUIDs.
        this.contractTarget = tag.method_25928("contractTarget") ? tag.method_25926("contractTarget") : null;
        this.smallKingActive = tag.method_10577("smallKingActive");
        this.contractCooldownTicks = tag.method_10550("contractCooldownTicks");
        this.stasisCooldownTicks = tag.method_10550("stasisCooldownTicks");
        this.stasisFieldTicks = tag.method_10550("stasisFieldTicks");
        this.contractedBy = tag.method_25928("contractedBy") ? tag.method_25926("contractedBy") : null;
        this.frozenTicks = tag.method_10550("frozenTicks");
        this.frozenBy = tag.method_25928("frozenBy") ? tag.method_25926("frozenBy") : null;
        this.lockedTeleportId = -1;
        // The dimension is stored as the string form of class_2960 and parsed back with
        // method_12829; an absent key means no lock.
        this.lockDimension = tag.method_10545("lockDimension") ? class_2960.method_12829(tag.method_10558("lockDimension")) : null;
        this.lockX = tag.method_10574("lockX");
        this.lockY = tag.method_10574("lockY");
        this.lockZ = tag.method_10574("lockZ");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10556("regulusRole", this.regulusRole);
        tag.method_10556("lionsHeartActive", this.lionsHeartActive);
        if (this.contractTarget != null) {
            tag.method_25927("contractTarget", this.contractTarget);
        }
        tag.method_10556("smallKingActive", this.smallKingActive);
        tag.method_10569("contractCooldownTicks", this.contractCooldownTicks);
        tag.method_10569("stasisCooldownTicks", this.stasisCooldownTicks);
        tag.method_10569("stasisFieldTicks", this.stasisFieldTicks);
        if (this.contractedBy != null) {
            tag.method_25927("contractedBy", this.contractedBy);
        }
        tag.method_10569("frozenTicks", this.frozenTicks);
        if (this.frozenBy != null) {
            tag.method_25927("frozenBy", this.frozenBy);
        }
        if (this.lockDimension != null) {
            tag.method_10582("lockDimension", this.lockDimension.toString());
        }
        tag.method_10549("lockX", this.lockX);
        tag.method_10549("lockY", this.lockY);
        tag.method_10549("lockZ", this.lockZ);
    }

    /**
     * Immutable copy of every field captureTimeline reads, in field order; restoreTimeline writes
     * each one back.
     */
    public record TimelineState(
            boolean regulusRole,
            boolean lionsHeartActive,
            UUID contractTarget,
            boolean smallKingActive,
            int contractCooldownTicks,
            int stasisCooldownTicks,
            int stasisFieldTicks,
            UUID contractedBy,
            int frozenTicks,
            UUID frozenBy,
            class_2960 lockDimension,
            double lockX,
            double lockY,
            double lockZ
    ) {
    }
}
