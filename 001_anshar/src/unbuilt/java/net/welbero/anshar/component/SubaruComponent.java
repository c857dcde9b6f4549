/*
 * Tracks one player's return-based role state: the number of returns made, a permanent sanity loss
 * that caps mood, an ability lock, and a single accusation. completeReturn and
 * applyBitesDustTrauma raise the loss and lower the player's mood through
 * RemService.runWithSanLossBypass, locking or disqualifying the player when limits are hit. canWin
 * combines every flag with the live mood. The component does not tick, so state changes only
 * through these calls and is synced to the owning player alone.
 */
package net.welbero.anshar.component;

import dev.doctor4t.wathe.cca.PlayerMoodComponent;

import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.RemService;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SubaruComponent implements AutoSyncedComponent {
    public static final ComponentKey<SubaruComponent> KEY = ComponentRegistry.getOrCreate(
            Anshar.id("subaru"), SubaruComponent.class);

    private final class_1657 player;
    private int returnCount;
    private float permanentSanLoss;
    private boolean abilityLocked;
    private boolean accusationMade;
    private boolean accusationCorrect;
    private boolean disqualified;
    private UUID accusedTarget;
    /**
     * These two fields are not written to NBT; readFromNbt and reset set them back to no pending
     * return and no recorded tick.
     */
    private transient boolean returnPending;
    private transient int lastReturnServerTick = Integer.MIN_VALUE;

    public SubaruComponent(class_1657 player) {
        this.player = player;
    }

    public void reset() {
        this.returnCount = 0;
        this.permanentSanLoss = 0.0F;
        this.abilityLocked = false;
        this.accusationMade = false;
        this.accusationCorrect = false;
        this.disqualified = false;
        this.accusedTarget = null;
        this.returnPending = false;
        this.lastReturnServerTick = Integer.MIN_VALUE;
        this.sync();
    }

    public int getReturnCount() {
        return this.returnCount;
    }

    public float getPermanentSanLoss() {
        return this.permanentSanLoss;
    }

    public float getSanCap() {
        // This is the mood ceiling left after permanent loss: a loss of 0.3 gives 0.7, and a loss
        // of 1 gives 0.
        return Math.max(0.0F, 1.0F - this.permanentSanLoss);
    }

    public boolean isAbilityLocked() {
        return this.abilityLocked;
    }

    public boolean lockAbility() {
        if (this.abilityLocked) return false;
        this.abilityLocked = true;
        this.sync();
        return true;
    }

    public void completeReturn(float sanCost, int serverTick) {
        this.returnPending = false;
        this.lastReturnServerTick = serverTick;
        this.returnCount++;
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(this.player);
        // The third return is final: the loss goes to 1, the ability locks, the player is
        // disqualified and mood drops to 0, whatever sanCost is.
        if (this.returnCount >= 3) {
            this.permanentSanLoss = 1.0F;
            this.abilityLocked = true;
            this.disqualified = true;
            RemService.runWithSanLossBypass(() -> mood.setMood(0.0F));
        } else {
            // Otherwise sanCost is added to the loss and taken off mood: with sanCost 0.2 and mood
            // 0.8, a first return leaves a loss of 0.2 and a mood of 0.6. Reaching mood 0 locks
            // the ability but does not disqualify.
            this.permanentSanLoss = Math.min(1.0F, this.permanentSanLoss + sanCost);
            RemService.runWithSanLossBypass(() ->
                    mood.setMood(Math.max(0.0F, mood.getMood() - sanCost)));
            if (mood.getMood() <= 0.0F) {
                this.abilityLocked = true;
            }
        }
        this.sync();
    }

    public void applyBitesDustTrauma() {
        float previousLoss = this.permanentSanLoss;
        // The loss at least doubles and grows by at least 0.25, capped at 1: 0.1 becomes 0.35, 0.4
        // becomes 0.8, and 0.6 becomes 1.0. Mood then drops by the same increase.
        this.permanentSanLoss = Math.min(1.0F, Math.max(previousLoss * 2.0F, previousLoss + 0.25F));
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(this.player);
        RemService.runWithSanLossBypass(() ->
                mood.setMood(Math.max(0.0F, mood.getMood() - (this.permanentSanLoss - previousLoss))));
        if (mood.getMood() <= 0.0F || this.permanentSanLoss >= 1.0F) {
            this.abilityLocked = true;
            this.disqualified = true;
        }
        this.sync();
    }

    /**
     * This flag is neither synced nor stored, so it lives only in this instance.
     */
    public void setReturnPending(boolean returnPending) {
        this.returnPending = returnPending;
    }

    public boolean isReturnPending() {
        return this.returnPending;
    }

    public boolean returnedThisTick(int serverTick) {
        // The starting Integer.MIN_VALUE matches no real tick, so a fresh, reset or freshly read
        // component reports false.
        return this.lastReturnServerTick == serverTick;
    }

    public boolean hasAccused() {
        return this.accusationMade;
    }

    public boolean wasAccusationCorrect() {
        return this.accusationCorrect;
    }

    public UUID getAccusedTarget() {
        return this.accusedTarget;
    }

    public void recordAccusation(UUID target, boolean correct) {
        // Only the first accusation counts; later calls change nothing and do not sync.
        if (this.accusationMade) return;
        this.accusationMade = true;
        this.accusationCorrect = correct;
        this.accusedTarget = target;
        if (!correct) {
            this.disqualified = true;
        }
        this.sync();
    }

    public boolean canWin() {
        // Mood is read live, so a correct accusation stops counting as a win if mood later reaches
        // 0.
        return this.accusationMade
                && this.accusationCorrect
                && !this.disqualified
                && this.returnCount <= 2
                && !this.abilityLocked
                && ((PlayerMoodComponent) PlayerMoodComponent.KEY.get(this.player)).getMood() > 0.0F;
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
        this.returnCount = tag.method_10550("returnCount");
        this.permanentSanLoss = tag.method_10583("permanentSanLoss");
        this.abilityLocked = tag.method_10577("abilityLocked");
        this.accusationMade = tag.method_10577("accusationMade");
        this.accusationCorrect = tag.method_10577("accusationCorrect");
        this.disqualified = tag.method_10577("disqualified");
        this.accusedTarget = tag.method_25928("accusedTarget") ? tag.method_25926("accusedTarget") : null;
        this.returnPending = false;
        this.lastReturnServerTick = Integer.MIN_VALUE;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("returnCount", this.returnCount);
        tag.method_10548("permanentSanLoss", this.permanentSanLoss);
        tag.method_10556("abilityLocked", this.abilityLocked);
        tag.method_10556("accusationMade", this.accusationMade);
        tag.method_10556("accusationCorrect", this.accusationCorrect);
        tag.method_10556("disqualified", this.disqualified);
        if (this.accusedTarget != null) {
            tag.method_25927("accusedTarget", this.accusedTarget);
        }
    }
}
