/*
 * Tracks one player's bomb, heart-attack and dust abilities. An ever-growing activeTicks counter
 * unlocks the heart attack and dust at fixed thresholds. Alongside it sit two cooldowns, the
 * planted bomb positions, a heart-attack target with its timer, and a dust sequence held in
 * dustSource, dustFateTicks and dustExecutionPending. tickKira and tickDustFate advance timers
 * without syncing, while most mutators end with sync to the owning player. captureTimeline and
 * restoreTimeline cover only cooldowns, bombs and the heart attack, while the NBT methods save
 * every field.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.AnsharBalance;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class KiraComponent implements AutoSyncedComponent {
    public static final int BOMB_ONE = 0;
    public static final int HEART_ATTACK = 1;
    public static final int BITES_THE_DUST = 2;

    public static final ComponentKey<KiraComponent> KEY = ComponentRegistry.getOrCreate(
            Anshar.id("kira"),
            KiraComponent.class
    );

    private final class_1657 player;
    /**
     * Incremented on every tickKira call and lowered only by reset or loading; the unlock checks
     * and getDustCooldown compare it with fixed thresholds.
     */
    private int activeTicks;
    private int bombOneCooldown;
    private int heartCooldown;
    /**
     * Counts started heart attacks; apart from startHeartAttack, only reset and readFromNbt change
     * it.
     */
    private int heartUses;
    private boolean dustUsed;
    /**
     * May hold the same position more than once, since plantBomb does not check for duplicates.
     */
    private final List<class_2338> plantedBombs = new ArrayList<>();
    private UUID heartTarget;
    private int heartTicks;
    private UUID dustSource;
    private int dustFateTicks;
    /**
     * True from beginDustExecution until finishDustExecution, clearDustEffect or scheduleDustFate;
     * while true, hasArmedDust is false.
     */
    private boolean dustExecutionPending;
    private boolean dustChainActive;

    public KiraComponent(class_1657 player) {
        this.player = player;
    }

    public void reset() {
        activeTicks = 0;
        bombOneCooldown = 0;
        heartCooldown = 0;
        heartUses = 0;
        dustUsed = false;
        plantedBombs.clear();
        heartTarget = null;
        heartTicks = 0;
        dustSource = null;
        dustFateTicks = 0;
        dustExecutionPending = false;
        dustChainActive = false;
        sync();
    }

    public void tickKira() {
        tickKira(false);
    }

    /**
     * Under the penalty, ticks where player.field_6012 is a multiple of 3 skip both cooldown
     * decrements, so cooldowns fall on two ticks out of three. activeTicks and heartTicks advance
     * regardless, and nothing is synced here.
     */
    public void tickKira(boolean cooldownPenalty) {
        activeTicks++;
        boolean decrementCooldowns = !cooldownPenalty || player.field_6012 % 3 != 0;
        if (bombOneCooldown > 0 && decrementCooldowns) {
            bombOneCooldown--;
        }
        if (heartCooldown > 0 && decrementCooldowns) {
            heartCooldown--;
        }
        if (heartTicks > 0) {
            heartTicks--;
        }
    }

    public int getActiveTicks() {
        return activeTicks;
    }

    public int getBombOneCooldown() {
        return bombOneCooldown;
    }

    public int getHeartCooldown() {
        return heartCooldown;
    }

    public int getHeartUses() {
        return heartUses;
    }

    /**
     * Once activeTicks reaches the threshold this stays true, since only reset or loading lowers
     * the counter.
     */
    public boolean isHeartUnlocked() {
        return activeTicks >= AnsharBalance.secondsToTicks(120);
    }

    public boolean isDustUnlocked() {
        return activeTicks >= AnsharBalance.secondsToTicks(240);
    }

    /** Ticks until bites the dust unlocks; 0 once it is unlocked. */
    public int getDustCooldown() {
        // For example, 100 ticks before the threshold this returns 100; past it, the max keeps it
        // at 0.
        return Math.max(0, AnsharBalance.secondsToTicks(240) - activeTicks);
    }

    /** Whether one of this player's dust chains is running. */
    public boolean isDustChainActive() {
        return dustChainActive;
    }

    /** Rewritten every tick by DustChainService, so it syncs only when the value changes. */
    public void setDustChainActive(boolean dustChainActive) {
        if (this.dustChainActive == dustChainActive) return;
        this.dustChainActive = dustChainActive;
        sync();
    }

    public boolean isDustUsed() {
        return dustUsed;
    }

    /**
     * Each plant restarts the bomb cooldown. The list stores pos.method_10062() rather than the
     * argument itself.
     */
    public void plantBomb(class_2338 pos) {
        plantedBombs.add(pos.method_10062());
        bombOneCooldown = AnsharBalance.secondsToTicks(45);
        sync();
    }

    /**
     * Returns the live list, so changes made through it skip sync.
     */
    public List<class_2338> getPlantedBombs() {
        return plantedBombs;
    }

    /**
     * Removes only the first entry equal to pos, and syncs even when none matched.
     */
    public void removeBomb(class_2338 pos) {
        plantedBombs.remove(pos);
        sync();
    }

    /**
     * Replaces any running heart attack, restarts its timer and cooldown, and counts one more use.
     */
    public void startHeartAttack(UUID target) {
        heartTarget = target;
        heartTicks = AnsharBalance.secondsToTicks(8);
        heartCooldown = AnsharBalance.secondsToTicks(85);
        heartUses++;
        sync();
    }

    public UUID getHeartTarget() {
        return heartTarget;
    }

    public int getHeartTicks() {
        return heartTicks;
    }

    public void clearHeartAttack() {
        heartTarget = null;
        heartTicks = 0;
        sync();
    }

    /**
     * Refuses a null source, and refuses while a source is stored or a fate countdown runs.
     * Returns true only when the new source is stored. It does not set dustUsed; markDustUsed does
     * that.
     */
    public boolean armDust(UUID source) {
        if (source == null || dustSource != null || dustFateTicks > 0) {
            return false;
        }
        dustSource = source;
        sync();
        return true;
    }

    public void markDustUsed() {
        dustUsed = true;
        sync();
    }

    public UUID getDustSource() {
        return dustSource;
    }

    /**
     * Armed means a source is stored, but no fate countdown or execution has started.
     */
    public boolean hasArmedDust() {
        return dustSource != null && dustFateTicks <= 0 && !dustExecutionPending;
    }

    public void clearArmedDust() {
        dustSource = null;
        sync();
    }

    /**
     * Overwrites the source, stores at least one tick and clears any pending execution, moving the
     * dust from armed to counting down.
     */
    public void scheduleDustFate(UUID source, int ticks) {
        dustSource = source;
        dustFateTicks = Math.max(1, ticks);
        dustExecutionPending = false;
        sync();
    }

    public int getDustFateTicks() {
        return dustFateTicks;
    }

    /**
     * Stops at 0 and does not sync; reaching 0 starts nothing by itself.
     */
    public void tickDustFate() {
        if (dustFateTicks > 0) {
            dustFateTicks--;
        }
    }

    public void beginDustExecution() {
        dustFateTicks = 0;
        dustExecutionPending = true;
        sync();
    }

    public boolean isDustExecutionPending() {
        return dustExecutionPending;
    }

    /**
     * Clears the source and the pending flag but leaves dustUsed set.
     */
    public void finishDustExecution() {
        dustExecutionPending = false;
        dustSource = null;
        sync();
    }

    /**
     * Drops the dust sequence at any stage, whether armed, counting down or pending.
     */
    public void clearDustEffect() {
        dustSource = null;
        dustFateTicks = 0;
        dustExecutionPending = false;
        sync();
    }

    /**
     * Clears cooldowns, bombs and the heart attack, but keeps activeTicks, heartUses and all dust
     * fields.
     */
    public void resetTemporalAfterDust() {
        bombOneCooldown = 0;
        heartCooldown = 0;
        plantedBombs.clear();
        heartTarget = null;
        heartTicks = 0;
        sync();
    }

    /**
     * List.copyOf gives the snapshot its own unmodifiable list, so later plants or removals do not
     * alter it.
     */
    public TimelineState captureTimeline() {
        return new TimelineState(bombOneCooldown, heartCooldown, List.copyOf(plantedBombs), heartTarget, heartTicks);
    }

    /**
     * Copies the snapshot's positions into the existing mutable list instead of adopting the
     * unmodifiable one, so plantBomb and removeBomb still work afterwards.
     */
    public void restoreTimeline(TimelineState state) {
        bombOneCooldown = state.bombOneCooldown();
        heartCooldown = state.heartCooldown();
        plantedBombs.clear();
        plantedBombs.addAll(state.plantedBombs());
        heartTarget = state.heartTarget();
        heartTicks = state.heartTicks();
        sync();
    }

    public void sync() {
        KEY.sync(player);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        return player == this.player;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        activeTicks = tag.method_10550("activeTicks");
        bombOneCooldown = tag.method_10550("bombOneCooldown");
        heartCooldown = tag.method_10550("heartCooldown");
        heartUses = tag.method_10550("heartUses");
        dustUsed = tag.method_10577("dustUsed");
        plantedBombs.clear();
        // Bombs are stored as one long per position, written with method_10063 in writeToNbt and
        // turned back here with method_10092.
        for (long packed : tag.method_10565("plantedBombs")) {
            plantedBombs.add(class_2338.method_10092(packed));
        }
        heartTarget = tag.method_25928("heartTarget") ? tag.method_25926("heartTarget") : null;
        heartTicks = tag.method_10550("heartTicks");
        dustSource = tag.method_25928("dustSource") ? tag.method_25926("dustSource") : null;
        dustFateTicks = tag.method_10550("dustFateTicks");
        dustExecutionPending = tag.method_10577("dustExecutionPending");
        dustChainActive = tag.method_10577("dustChainActive");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("activeTicks", activeTicks);
        tag.method_10569("bombOneCooldown", bombOneCooldown);
        tag.method_10569("heartCooldown", heartCooldown);
        tag.method_10569("heartUses", heartUses);
        tag.method_10556("dustUsed", dustUsed);
        tag.method_10564("plantedBombs", plantedBombs.stream().mapToLong(class_2338::method_10063).toArray());
        if (heartTarget != null) {
            tag.method_25927("heartTarget", heartTarget);
        }
        tag.method_10569("heartTicks", heartTicks);
        if (dustSource != null) {
            tag.method_25927("dustSource", dustSource);
        }
        tag.method_10569("dustFateTicks", dustFateTicks);
        tag.method_10556("dustExecutionPending", dustExecutionPending);
        tag.method_10556("dustChainActive", dustChainActive);
    }

    /**
     * Holds only the fields restoreTimeline rewinds, in the order that captureTimeline's
     * positional constructor call expects.
     */
    public record TimelineState(
            int bombOneCooldown,
            int heartCooldown,
            List<class_2338> plantedBombs,
            UUID heartTarget,
            int heartTicks
    ) {
    }
}
