/*
 * Tracks one player's SCP-049 role state on the server: a single marked target with a tracking
 * window, a mark cooldown, tallies of successful and failed cures, a one-shot outbreak latch and a
 * one-hit shield. mark opens a window that serverTick counts down and closes early when the target
 * leaves the world or is no longer alive in survival. recordSuccessfulCure and recordFailedCure
 * both end the mark through consumeMark. Changes are pushed with sync to the owning player only,
 * and the NBT methods persist the same fields.
 */
package net.welbero.anshar.component;

import dev.doctor4t.wathe.game.GameFunctions;

import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.JujutsuService;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class Scp049Component implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<Scp049Component> KEY = ComponentRegistry.getOrCreate(Anshar.id("scp_049"), Scp049Component.class);

    private final class_1657 player;
    private UUID markedTarget;
    private int markTicks;
    private int markCooldownTicks;
    private int successfulCures;
    private int failedCures;
    private boolean outbreakDelivered;
    /** A cured player's one-hit shield. */
    private boolean shield;

    public Scp049Component(class_1657 player) {
        this.player = player;
    }

    /**
     * Returns every field to its starting state and syncs; apart from readFromNbt, this is the
     * only place the cure tallies and the outbreak latch are cleared.
     */
    public void reset() {
        this.markedTarget = null;
        this.markTicks = 0;
        this.markCooldownTicks = 0;
        this.successfulCures = 0;
        this.failedCures = 0;
        this.outbreakDelivered = false;
        this.shield = false;
        this.sync();
    }

    /**
     * Refused for a null target, while a mark is held, or while the cooldown runs. The cooldown
     * starts together with the window, so both count down at once: mark(t, 200, 600) allows the
     * next mark after 600 ticks, not 800, and later than that inside a hostile domain.
     */
    public boolean mark(UUID target, int durationTicks, int cooldownTicks) {
        if (target == null || this.markedTarget != null || this.markCooldownTicks > 0) {
            return false;
        }
        this.markedTarget = target;
        this.markTicks = durationTicks;
        this.markCooldownTicks = cooldownTicks;
        this.sync();
        return true;
    }

    public boolean isMarked(UUID target) {
        return target != null && target.equals(this.markedTarget) && this.markTicks > 0;
    }

    public boolean hasMarkedTarget() {
        return this.markedTarget != null && this.markTicks > 0;
    }

    public UUID getMarkedTarget() {
        return this.markedTarget;
    }

    public int getMarkTicks() {
        return this.markTicks;
    }

    public int getMarkCooldownTicks() {
        return this.markCooldownTicks;
    }

    public int getSuccessfulCures() {
        return this.successfulCures;
    }

    public int getFailedCures() {
        return this.failedCures;
    }

    public void recordSuccessfulCure() {
        this.successfulCures++;
        this.consumeMark();
    }

    /** The cured player is only named; the tally is the same as for recordSuccessfulCure(). */
    public void recordSuccessfulCure(UUID cured) {
        this.recordSuccessfulCure();
    }

    /** Ticks left on the current mark's tracking window, 0 without a mark. */
    public int getCycleCooldownTicks() {
        return this.hasMarkedTarget() ? this.markTicks : 0;
    }

    /** Successful cures needed to win. */
    public int getKillGoal() {
        return 1;
    }

    /** Gives this player the cure shield; false when one is already held. */
    public boolean grantShield() {
        if (this.shield) return false;
        this.shield = true;
        this.sync();
        return true;
    }

    /** Spends the shield on a hit; false when there is none. */
    public boolean consumeShield() {
        if (!this.shield) return false;
        this.shield = false;
        this.sync();
        return true;
    }

    public void recordFailedCure(int penaltyCooldownTicks) {
        this.failedCures++;
        // Keeps the longer of the two cooldowns: with 300 ticks left and a penalty of 200 it stays
        // 300, while 50 left and a penalty of 200 becomes 200.
        this.markCooldownTicks = Math.max(this.markCooldownTicks, penaltyCooldownTicks);
        this.consumeMark();
    }

    public void consumeMark() {
        this.markedTarget = null;
        this.markTicks = 0;
        this.sync();
    }

    /**
     * Needs one successful cure and at most one failure; failedCures only grows, so a second
     * failed cure blocks the win until reset.
     */
    public boolean canWin() {
        return this.successfulCures >= this.getKillGoal() && this.failedCures <= 1;
    }

    /**
     * One-shot latch: true only on the first call after reset, false after that.
     */
    public boolean markOutbreakDelivered() {
        if (this.outbreakDelivered) return false;
        this.outbreakDelivered = true;
        this.sync();
        return true;
    }

    @Override
    public void serverTick() {
        boolean shouldSync = false;
        // Inside a hostile domain the cooldown skips every third tick
        if (this.markCooldownTicks > 0
                && (!(this.player instanceof class_3222 serverPlayer)
                || (serverPlayer.field_6012 % 3 != 0 || !JujutsuService.isInsideHostileDomain(serverPlayer)))) {
            this.markCooldownTicks--;
            // Syncs whenever the remaining cooldown reaches a multiple of 20, so the client sees
            // whole seconds, including the final 0.
            shouldSync = this.markCooldownTicks % 20 == 0;
        }

        if (this.markedTarget != null) {
            // The window drops before the checks, so a 100-tick mark is cleared on the 100th tick
            // after mark.
            this.markTicks--;
            class_1657 target = this.player.method_37908().method_18470(this.markedTarget);
            // The mark also ends early when the target is not found in the player's world or is no
            // longer alive in survival; the cooldown keeps running either way.
            if (this.markTicks <= 0 || target == null || !GameFunctions.isPlayerAliveAndSurvival(target)) {
                this.markedTarget = null;
                this.markTicks = 0;
                shouldSync = true;
            } else if (this.markTicks % 20 == 0) {
                shouldSync = true;
            }
        }

        if (shouldSync) {
            this.sync();
        }
    }

    public void sync() {
        KEY.sync(this.player);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        return player == this.player;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        // markedTarget is written only when set, so an absent key reads back as no mark; the other
        // keys read as 0 or false when missing.
        this.markedTarget = tag.method_25928("markedTarget") ? tag.method_25926("markedTarget") : null;
        this.markTicks = tag.method_10550("markTicks");
        this.markCooldownTicks = tag.method_10550("markCooldownTicks");
        this.successfulCures = tag.method_10550("successfulCures");
        this.failedCures = tag.method_10550("failedCures");
        this.outbreakDelivered = tag.method_10577("outbreakDelivered");
        this.shield = tag.method_10577("shield");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        if (this.markedTarget != null) {
            tag.method_25927("markedTarget", this.markedTarget);
        }
        tag.method_10569("markTicks", this.markTicks);
        tag.method_10569("markCooldownTicks", this.markCooldownTicks);
        tag.method_10569("successfulCures", this.successfulCures);
        tag.method_10569("failedCures", this.failedCures);
        tag.method_10556("outbreakDelivered", this.outbreakDelivered);
        tag.method_10556("shield", this.shield);
    }
}
