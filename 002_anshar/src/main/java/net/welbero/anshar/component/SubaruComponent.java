/*
 * Holds one player's state for a limited return ability: the returns used, a permanent sanity loss
 * that lowers the sanity cap, a lock flag, accusation records delegated to SubaruDesignations, and
 * a disqualified flag that blocks winning. completeReturn and applyBitesDustTrauma both raise the
 * permanent loss and lower the player's current mood by the same amount, and both lock the ability
 * when mood reaches 0. The state is synced only to the owning player. The pending flag and last
 * return tick are kept in memory only and are cleared on every NBT read.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.SubaruDesignations;
import net.welbero.anshar.SubaruRules;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.BridgeMood;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SubaruComponent implements AutoSyncedComponent {
    public static final int MAX_RETURNS = 2;
    public static final ComponentKey<SubaruComponent> KEY = ComponentRegistry.getOrCreate(
            AnsharIds.id("subaru"),
            SubaruComponent.class
    );

    private final class_1657 player;

    private int returnCount;
    private float permanentSanLoss;
    private boolean abilityLocked;
    private final SubaruDesignations designations = new SubaruDesignations();
    private boolean disqualified;
    /**
     * Not saved, and completeReturn clears it whether or not the return goes through.
     */
    private transient boolean returnPending;
    /**
     * Integer.MIN_VALUE means no return has been recorded, so returnedThisTick is false for any
     * ordinary tick value.
     */
    private transient int lastReturnServerTick = Integer.MIN_VALUE;

    public SubaruComponent(class_1657 player) {
        this.player = player;
    }

    public void reset() {
        this.returnCount = 0;
        this.permanentSanLoss = 0f;
        this.abilityLocked = false;
        this.designations.reset();
        this.disqualified = false;
        this.returnPending = false;
        this.lastReturnServerTick = Integer.MIN_VALUE;
        sync();
    }

    public int getReturnCount() {
        return returnCount;
    }

    public boolean canReturn() {
        return SubaruRules.canReturn(returnCount, abilityLocked);
    }

    public float getPermanentSanLoss() {
        return permanentSanLoss;
    }

    /**
     * The sanity ceiling left after permanent loss, floored at 0: a loss of 0.3 gives a cap of
     * 0.7.
     */
    public float getSanCap() {
        return Math.max(0f, 1f - permanentSanLoss);
    }

    public boolean isAbilityLocked() {
        return abilityLocked;
    }

    /**
     * Returns true only when this call changed the flag, and an already locked ability gives false
     * with no sync.
     */
    public boolean lockAbility() {
        if (abilityLocked) {
            return false;
        }
        abilityLocked = true;
        sync();
        return true;
    }

    /**
     * When SubaruRules refuses the return, only the pending flag changes and nothing is synced.
     * Otherwise the cost is added to permanent loss, capped at 1, and subtracted from current
     * mood, floored at 0: a loss of 0.2 with a cost of 0.3 gives a loss of 0.5 and a cap of 0.5.
     */
    public void completeReturn(float sanCost, int serverTick) {
        returnPending = false;
        if (!canReturn()) {
            return;
        }

        lastReturnServerTick = serverTick;
        returnCount++;
        BridgeMood mood = AnsharBridge.require().mood((class_3222) player);
        permanentSanLoss = Math.min(1f, permanentSanLoss + sanCost);
        AnsharHooks.runWithSanLossBypass(() -> mood.setMood(Math.max(0f, mood.mood() - sanCost)));
        if (mood.mood() <= 0f) {
            abilityLocked = true;
        }
        sync();
    }

    public void applyBitesDustTrauma() {
        float previousLoss = permanentSanLoss;
        // The loss at least doubles and grows by at least 0.25, capped at 1: 0.1 becomes 0.35, 0.4
        // becomes 0.8, and 0.6 becomes 1, which locks the ability and disqualifies the player.
        permanentSanLoss = Math.min(1f, Math.max(previousLoss * 2f, previousLoss + 0.25f));
        BridgeMood mood = AnsharBridge.require().mood((class_3222) player);
        // Mood drops by exactly the increase in permanent loss, computed from the already capped
        // value.
        AnsharHooks.runWithSanLossBypass(() -> mood.setMood(Math.max(0f, mood.mood() - (permanentSanLoss - previousLoss))));
        if (mood.mood() <= 0f || permanentSanLoss >= 1f) {
            abilityLocked = true;
            disqualified = true;
        }
        sync();
    }

    public void setReturnPending(boolean returnPending) {
        this.returnPending = returnPending;
    }

    public boolean isReturnPending() {
        return returnPending;
    }

    public boolean returnedThisTick(int serverTick) {
        return lastReturnServerTick == serverTick;
    }

    public boolean hasAccused() {
        return designations.attempted();
    }

    public boolean wasAccusationCorrect() {
        return designations.won();
    }

    public UUID getAccusedTarget() {
        return designations.latest();
    }

    public int getAccusationsRemaining() {
        return designations.remaining();
    }

    public boolean hasAccused(UUID target) {
        return designations.contains(target);
    }

    /**
     * Syncs and returns true only when SubaruDesignations accepts the designation.
     */
    public boolean recordAccusation(UUID target, boolean correct) {
        if (!designations.designate(target, correct)) {
            return false;
        }
        sync();
        return true;
    }

    public boolean canWin() {
        return !disqualified && designations.won();
    }

    public void sync() {
        KEY.sync(player);
    }

    /**
     * Limits syncing to the owning player, so other clients never receive this state.
     */
    @Override
    public boolean shouldSyncWith(class_3222 player) {
        return player == this.player;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        // The saved count is clamped into 0..MAX_RETURNS, so a stored 5 loads as 2.
        returnCount = Math.clamp(tag.method_10550("returnCount"), 0, MAX_RETURNS);
        permanentSanLoss = tag.method_10583("permanentSanLoss");
        abilityLocked = tag.method_10577("abilityLocked");
        designations.read(tag);
        disqualified = tag.method_10577("disqualified");
        returnPending = false;
        lastReturnServerTick = Integer.MIN_VALUE;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("returnCount", returnCount);
        tag.method_10548("permanentSanLoss", permanentSanLoss);
        tag.method_10556("abilityLocked", abilityLocked);
        designations.write(tag);
        tag.method_10556("disqualified", disqualified);
    }
}
