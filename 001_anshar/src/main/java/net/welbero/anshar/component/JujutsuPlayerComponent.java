/*
 * Holds one player's ability timers and status: five skill cooldowns indexed 0 to 4, a two-charge
 * kai pool with a 500-tick recharge, awakening and domain durations, and an immobilize/silence
 * control with a stored lock position. tickTimers counts the timers down once per call, and
 * clientTick runs it on the client. Mutators write fields and then call sync, which goes only to
 * the owning player. captureTimeline and the two restore methods copy the same field set through
 * TimelineState, and readFromNbt and writeToNbt persist it under matching keys. The enemy-domain
 * penalty flag and its counter are left out of both.
 */
package net.welbero.anshar.component;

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

public final class JujutsuPlayerComponent implements AutoSyncedComponent, ClientTickingComponent {
    public static final ComponentKey<JujutsuPlayerComponent> KEY = ComponentRegistry.getOrCreate(Anshar.id("jujutsu_player"), JujutsuPlayerComponent.class);

    private final class_1657 player;
    private int blueCooldown;
    private int purpleCooldown;
    private int domainCooldown;
    private int kaiCooldown;
    private int hachiCooldown;
    /**
     * Starts full. 2 is the cap kept by addKaiCharge and tickTimers, and readFromNbt falls back to
     * 2 when the key is absent.
     */
    private int kaiCharges = 2;
    /**
     * Counts down to the next kai charge while kaiCharges is below 2. A value of 0 with charges
     * below 2 means a charge is granted on the next tickTimers call.
     */
    private int kaiRechargeTicks;
    /**
     * Stays true once awaken runs; reset, readFromNbt and restoreExactTimeline can clear it, but
     * restoreTimeline cannot.
     */
    private boolean awakeningUsed;
    private int awakeningTicks;
    private int domainTicks;
    private int immobilizedTicks;
    private int silencedTicks;
    private UUID domainOwner;
    /**
     * Set together with lockDimension and lockX/Y/Z by applyControl, and cleared together with
     * them by clearControlLock.
     */
    private UUID lockedBy;
    private class_2960 lockDimension;
    private double lockX;
    private double lockY;
    private double lockZ;
    private boolean linkageActive;
    /**
     * Set from outside without a sync and not written by writeToNbt or captured in TimelineState,
     * so it is not carried by saves or snapshots.
     */
    private boolean enemyDomainCooldownPenalty;
    /**
     * Counts ticks spent under the penalty so that every third one skips cooldown decay; it is
     * zeroed on any tick where the penalty is off.
     */
    private int enemyDomainPenaltyTicks;

    public JujutsuPlayerComponent(class_1657 player) {
        this.player = player;
    }

    /**
     * Returns all mutable state to its starting values, including two full kai charges and the
     * penalty flag, and sends a single sync at the end.
     */
    public void reset() {
        blueCooldown = 0;
        purpleCooldown = 0;
        domainCooldown = 0;
        kaiCooldown = 0;
        hachiCooldown = 0;
        kaiCharges = 2;
        kaiRechargeTicks = 0;
        awakeningUsed = false;
        awakeningTicks = 0;
        domainTicks = 0;
        immobilizedTicks = 0;
        silencedTicks = 0;
        domainOwner = null;
        clearControlLock();
        linkageActive = false;
        enemyDomainCooldownPenalty = false;
        enemyDomainPenaltyTicks = 0;
        sync();
    }

    /**
     * Advances all timers by one tick. Cooldowns and the kai recharge can be skipped under the
     * enemy-domain penalty, while the awakening, domain, immobilize and silence timers always
     * count down. It syncs only when a kai charge is regained, so ordinary countdown steps are not
     * sent.
     */
    public void tickTimers() {
        boolean decrementCooldowns = true;
        // Under the penalty the counter runs 1, 2, 3, and cooldowns decrement on 1 and 2 but not
        // 3. A 300-tick cooldown therefore takes about 450 ticks.
        if (enemyDomainCooldownPenalty) {
            enemyDomainPenaltyTicks++;
            decrementCooldowns = enemyDomainPenaltyTicks % 3 != 0;
        } else {
            enemyDomainPenaltyTicks = 0;
        }
        if (decrementCooldowns) {
            if (blueCooldown > 0) {
                blueCooldown--;
            }
            if (purpleCooldown > 0) {
                purpleCooldown--;
            }
            if (domainCooldown > 0) {
                domainCooldown--;
            }
            if (kaiCooldown > 0) {
                kaiCooldown--;
            }
            if (hachiCooldown > 0) {
                hachiCooldown--;
            }
        }
        // Consuming from 2 to 1 starts a 500-tick timer. When it reaches 0 one charge is added
        // and, if still below 2, the timer restarts at 500, so going from 0 to 2 charges takes
        // 1000 decrementing ticks.
        if (kaiCharges < 2) {
            // Penalty-skipped ticks also pause the recharge.
            if (kaiRechargeTicks > 0 && decrementCooldowns) {
                kaiRechargeTicks--;
            }
            if (kaiRechargeTicks == 0) {
                kaiCharges++;
                if (kaiCharges < 2) {
                    kaiRechargeTicks = 500;
                }
                sync();
            }
        }
        if (awakeningTicks > 0) {
            awakeningTicks--;
        }
        if (domainTicks > 0) {
            domainTicks--;
        }
        if (immobilizedTicks > 0) {
            immobilizedTicks--;
        }
        if (silencedTicks > 0) {
            silencedTicks--;
        }
        // Once immobilization has run out, the lock source, dimension and position are wiped on
        // every tick without a sync, so a leftover lockedBy cannot keep isImmobilized true.
        if (immobilizedTicks == 0) {
            clearControlLock();
        }
    }

    @Override
    public void clientTick() {
        tickTimers();
    }

    /**
     * Skill index 0 is blue, 1 purple, 2 domain, 3 kai and 4 hachi; any other index reads as 0.
     */
    public int getCooldown(int skill) {
        return switch (skill) {
            case 0 -> blueCooldown;
            case 1 -> purpleCooldown;
            case 2 -> domainCooldown;
            case 3 -> kaiCooldown;
            case 4 -> hachiCooldown;
            default -> 0;
        };
    }

    /**
     * Negative ticks are clamped to 0. An unknown index returns before the sync, so nothing
     * changes or is sent.
     */
    public void setCooldown(int skill, int ticks) {
        int value = Math.max(0, ticks);
        switch (skill) {
            case 0 -> blueCooldown = value;
            case 1 -> purpleCooldown = value;
            case 2 -> domainCooldown = value;
            case 3 -> kaiCooldown = value;
            case 4 -> hachiCooldown = value;
            default -> {
                return;
            }
        }
        sync();
    }

    /**
     * Subtracts a non-negative amount and floors at 0. A cooldown of 100 reduced by 30 gives 70
     * and by 150 gives 0, while -5 leaves 100 but still syncs. Unknown indices end in
     * setCooldown's early return.
     */
    public void reduceCooldown(int skill, int ticks) {
        setCooldown(skill, Math.max(0, getCooldown(skill) - Math.max(0, ticks)));
    }

    public int getKaiCharges() {
        return kaiCharges;
    }

    /**
     * Returns false without changes when no charge is left. The recharge timer is only started if
     * it is idle, so a second use during a recharge keeps the time already counted.
     */
    public boolean consumeKaiCharge() {
        if (kaiCharges <= 0) {
            return false;
        }
        kaiCharges--;
        if (kaiRechargeTicks == 0) {
            kaiRechargeTicks = 500;
        }
        sync();
        return true;
    }

    /**
     * Caps at 2. Reaching the cap zeroes the timer, so a later consumeKaiCharge starts a fresh
     * 500-tick recharge instead of inheriting a partial one.
     */
    public void addKaiCharge() {
        kaiCharges = Math.min(2, kaiCharges + 1);
        if (kaiCharges >= 2) {
            kaiRechargeTicks = 0;
        }
        sync();
    }

    public boolean isAwakeningUsed() {
        return awakeningUsed;
    }

    public int getAwakeningTicks() {
        return awakeningTicks;
    }

    public boolean isAwakened() {
        return awakeningTicks > 0;
    }

    /**
     * Marks the one-time awakening as used and stores at least one tick, so isAwakened is true
     * right after the call.
     */
    public void awaken(int ticks) {
        awakeningUsed = true;
        awakeningTicks = Math.max(1, ticks);
        sync();
    }

    public int getDomainTicks() {
        return domainTicks;
    }

    public UUID getDomainOwner() {
        return domainOwner;
    }

    /**
     * Records whose domain this is; at least one tick is stored even for a zero or negative
     * duration.
     */
    public void beginDomain(UUID owner, int ticks) {
        domainOwner = owner;
        domainTicks = Math.max(1, ticks);
        sync();
    }

    public void clearDomain() {
        domainOwner = null;
        domainTicks = 0;
        sync();
    }

    public int getImmobilizedTicks() {
        return immobilizedTicks;
    }

    public int getSilencedTicks() {
        return silencedTicks;
    }

    /**
     * Needs both a running timer and a lock source, so silence alone or a lockless timer does not
     * count.
     */
    public boolean isImmobilized() {
        return immobilizedTicks > 0 && lockedBy != null;
    }

    public boolean isSilenced() {
        return silencedTicks > 0;
    }

    public UUID getLockedBy() {
        return lockedBy;
    }

    public class_2960 getLockDimension() {
        return lockDimension;
    }

    /**
     * Builds a new vector from the stored coordinates on each call; with no lock set it holds 0,
     * 0, 0.
     */
    public class_243 getLockPosition() {
        return new class_243(lockX, lockY, lockZ);
    }

    /**
     * For each effect the longer of the current and new durations wins, so a shorter application
     * never cuts one already running. Whenever any immobilization remains after the merge, the
     * lock source, dimension and position are replaced. For example, with 40 ticks left, a call
     * with immobilizeTicks 0 and silenceTicks 20 keeps 40 but moves the lock to this call's source
     * and position.
     */
    public void applyControl(UUID source, int immobilizeTicks, int silenceTicks, class_2960 dimension, class_243 position) {
        immobilizedTicks = Math.max(immobilizedTicks, Math.max(0, immobilizeTicks));
        silencedTicks = Math.max(silencedTicks, Math.max(0, silenceTicks));
        if (immobilizedTicks > 0) {
            lockedBy = source;
            lockDimension = dimension;
            lockX = position.field_1352;
            lockY = position.field_1351;
            lockZ = position.field_1350;
        }
        sync();
    }

    public void clearControl() {
        immobilizedTicks = 0;
        silencedTicks = 0;
        clearControlLock();
        sync();
    }

    private void clearControlLock() {
        lockedBy = null;
        lockDimension = null;
        lockX = lockY = lockZ = 0.0;
    }

    public boolean isLinkageActive() {
        return linkageActive;
    }

    /**
     * Syncs only when the value actually changes.
     */
    public void setLinkageActive(boolean active) {
        if (linkageActive != active) {
            linkageActive = active;
            sync();
        }
    }

    /**
     * Does not sync; tickTimers reads the flag on its next call.
     */
    public void setEnemyDomainCooldownPenalty(boolean active) {
        enemyDomainCooldownPenalty = active;
    }

    public TimelineState captureTimeline() {
        return new TimelineState(blueCooldown, purpleCooldown, domainCooldown, kaiCooldown, hachiCooldown, kaiCharges,
                kaiRechargeTicks, awakeningUsed, awakeningTicks, domainTicks, immobilizedTicks, silencedTicks,
                domainOwner, lockedBy, lockDimension, lockX, lockY, lockZ, linkageActive);
    }

    /**
     * Loads a snapshot but keeps awakeningUsed true if it is true now or in the snapshot, so
     * rewinding cannot return a spent awakening. The penalty fields are left as they are.
     */
    public void restoreTimeline(TimelineState state) {
        boolean used = awakeningUsed || state.awakeningUsed();
        blueCooldown = state.blueCooldown();
        purpleCooldown = state.purpleCooldown();
        domainCooldown = state.domainCooldown();
        kaiCooldown = state.kaiCooldown();
        hachiCooldown = state.hachiCooldown();
        kaiCharges = state.kaiCharges();
        kaiRechargeTicks = state.kaiRechargeTicks();
        awakeningTicks = state.awakeningTicks();
        domainTicks = state.domainTicks();
        immobilizedTicks = state.immobilizedTicks();
        silencedTicks = state.silencedTicks();
        domainOwner = state.domainOwner();
        lockedBy = state.lockedBy();
        lockDimension = state.lockDimension();
        lockX = state.lockX();
        lockY = state.lockY();
        lockZ = state.lockZ();
        awakeningUsed = used;
        linkageActive = state.linkageActive();
        sync();
    }

    /**
     * Same as restoreTimeline except that awakeningUsed is taken from the snapshot as is, which
     * can set it back to false.
     */
    public void restoreExactTimeline(TimelineState state) {
        blueCooldown = state.blueCooldown();
        purpleCooldown = state.purpleCooldown();
        domainCooldown = state.domainCooldown();
        kaiCooldown = state.kaiCooldown();
        hachiCooldown = state.hachiCooldown();
        kaiCharges = state.kaiCharges();
        kaiRechargeTicks = state.kaiRechargeTicks();
        awakeningUsed = state.awakeningUsed();
        awakeningTicks = state.awakeningTicks();
        domainTicks = state.domainTicks();
        immobilizedTicks = state.immobilizedTicks();
        silencedTicks = state.silencedTicks();
        domainOwner = state.domainOwner();
        lockedBy = state.lockedBy();
        lockDimension = state.lockDimension();
        lockX = state.lockX();
        lockY = state.lockY();
        lockZ = state.lockZ();
        linkageActive = state.linkageActive();
        sync();
    }

    /**
     * Sends this component's state out, and shouldSyncWith limits the receivers to the owning
     * player.
     */
    public void sync() {
        KEY.sync(player);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        return player == this.player;
    }

    /**
     * Absent UUID and dimension keys load as null, matching writeToNbt, which omits them when
     * null. A missing kaiCharges key loads as the full 2.
     */
    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        blueCooldown = tag.method_10550("blueCooldown");
        purpleCooldown = tag.method_10550("purpleCooldown");
        domainCooldown = tag.method_10550("domainCooldown");
        kaiCooldown = tag.method_10550("kaiCooldown");
        hachiCooldown = tag.method_10550("hachiCooldown");
        kaiCharges = tag.method_10545("kaiCharges") ? tag.method_10550("kaiCharges") : 2;
        kaiRechargeTicks = tag.method_10550("kaiRechargeTicks");
        awakeningUsed = tag.method_10577("awakeningUsed");
        awakeningTicks = tag.method_10550("awakeningTicks");
        domainTicks = tag.method_10550("domainTicks");
        immobilizedTicks = tag.method_10550("immobilizedTicks");
        silencedTicks = tag.method_10550("silencedTicks");
        domainOwner = tag.method_25928("domainOwner") ? tag.method_25926("domainOwner") : null;
        lockedBy = tag.method_25928("lockedBy") ? tag.method_25926("lockedBy") : null;
        lockDimension = tag.method_10545("lockDimension") ? class_2960.method_12829(tag.method_10558("lockDimension")) : null;
        lockX = tag.method_10574("lockX");
        lockY = tag.method_10574("lockY");
        lockZ = tag.method_10574("lockZ");
        linkageActive = tag.method_10577("linkageActive");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("blueCooldown", blueCooldown);
        tag.method_10569("purpleCooldown", purpleCooldown);
        tag.method_10569("domainCooldown", domainCooldown);
        tag.method_10569("kaiCooldown", kaiCooldown);
        tag.method_10569("hachiCooldown", hachiCooldown);
        tag.method_10569("kaiCharges", kaiCharges);
        tag.method_10569("kaiRechargeTicks", kaiRechargeTicks);
        tag.method_10556("awakeningUsed", awakeningUsed);
        tag.method_10569("awakeningTicks", awakeningTicks);
        tag.method_10569("domainTicks", domainTicks);
        tag.method_10569("immobilizedTicks", immobilizedTicks);
        tag.method_10569("silencedTicks", silencedTicks);
        if (domainOwner != null) {
            tag.method_25927("domainOwner", domainOwner);
        }
        if (lockedBy != null) {
            tag.method_25927("lockedBy", lockedBy);
        }
        if (lockDimension != null) {
            tag.method_10582("lockDimension", lockDimension.toString());
        }
        tag.method_10549("lockX", lockX);
        tag.method_10549("lockY", lockY);
        tag.method_10549("lockZ", lockZ);
        tag.method_10556("linkageActive", linkageActive);
    }

    /**
     * Fields are filled positionally by the constructor call in captureTimeline, so adding a field
     * means updating that call and both restore methods.
     */
    public record TimelineState(
            int blueCooldown,
            int purpleCooldown,
            int domainCooldown,
            int kaiCooldown,
            int hachiCooldown,
            int kaiCharges,
            int kaiRechargeTicks,
            boolean awakeningUsed,
            int awakeningTicks,
            int domainTicks,
            int immobilizedTicks,
            int silencedTicks,
            UUID domainOwner,
            UUID lockedBy,
            class_2960 lockDimension,
            double lockX,
            double lockY,
            double lockZ,
            boolean linkageActive
    ) {
    }
}
