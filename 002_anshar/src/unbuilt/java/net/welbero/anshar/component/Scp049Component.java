/*
 * Tracks one player's marking ability: one marked target with a countdown, a cooldown before the
 * next mark, counts of successful and failed cures, and a one-shot outbreak flag. mark starts a
 * mark and both cure records end it. serverTick counts the timers down and drops a mark whose
 * target is gone or no longer alive in survival. Tick-driven changes sync only every 20 ticks,
 * while direct state changes sync at once.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.registry.RegistryWrapper;
import net.minecraft.server.network.ServerPlayerEntity;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class Scp049Component implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<Scp049Component> KEY = ComponentRegistry.getOrCreate(AnsharIds.id("scp_049"), Scp049Component.class);
    private final PlayerEntity player;
    private java.util.UUID markedTarget;
    private int markTicks;
    private int markCooldownTicks;
    private int successfulCures;
    private int failedCures;
    private boolean outbreakDelivered;

    public Scp049Component(PlayerEntity player) {
        this.player = player;
    }

    public void reset() {
        markedTarget = null;
        markTicks = 0;
        markCooldownTicks = 0;
        successfulCures = 0;
        failedCures = 0;
        outbreakDelivered = false;
        sync();
    }

    /**
     * Returns false for a null target, while a mark is still held, or during cooldown. Otherwise
     * both timers start together, so the cooldown runs down alongside the mark.
     */
    public boolean mark(java.util.UUID target, int durationTicks, int cooldownTicks) {
        if (target == null || markedTarget != null || markCooldownTicks > 0) {
            return false;
        }

        markedTarget = target;
        markTicks = durationTicks;
        markCooldownTicks = cooldownTicks;
        sync();
        return true;
    }

    public boolean isMarked(java.util.UUID target) {
        // A target whose tick count has reached zero is not marked, even before serverTick clears
        // it.
        return target != null && target.equals(markedTarget) && markTicks > 0;
    }

    public boolean hasMarkedTarget() {
        return markedTarget != null && markTicks > 0;
    }

    public java.util.UUID getMarkedTarget() {
        return markedTarget;
    }

    public int getMarkTicks() {
        return markTicks;
    }

    public int getMarkCooldownTicks() {
        return markCooldownTicks;
    }

    public int getSuccessfulCures() {
        return successfulCures;
    }

    public int getFailedCures() {
        return failedCures;
    }

    public void recordSuccessfulCure() {
        successfulCures++;
        consumeMark();
    }

    public void recordFailedCure(int penaltyCooldownTicks) {
        failedCures++;
        // A penalty never shortens a running cooldown: with 100 ticks left and a 60-tick penalty,
        // the cooldown stays at 100.
        markCooldownTicks = Math.max(markCooldownTicks, penaltyCooldownTicks);
        consumeMark();
    }

    /**
     * Ends the mark but leaves the cooldown running.
     */
    public void consumeMark() {
        markedTarget = null;
        markTicks = 0;
        sync();
    }

    public boolean canWin() {
        // Needs at least one success and at most one failure: 2 successes with 1 failure can win,
        // while 3 with 2 failures cannot.
        return successfulCures >= 1 && failedCures <= 1;
    }

    /**
     * Returns true only once until reset or a load clears the flag, so the caller can deliver the
     * outbreak a single time.
     */
    public boolean markOutbreakDelivered() {
        if (outbreakDelivered) return false;
        outbreakDelivered = true;
        sync();
        return true;
    }

    @Override
    public void serverTick() {
        boolean shouldSync = false;
        // The cooldown drops every tick unless this is a server player inside a hostile domain.
        // There it skips ticks whose age is a multiple of 3, so 60 ticks of cooldown take about 90
        // ticks.
        if (markCooldownTicks > 0 && (!(player instanceof net.minecraft.server.network.ServerPlayerEntity serverPlayer)
                || (serverPlayer.age % 3 != 0 || !AnsharHooks.isInsideHostileDomain(serverPlayer)))) {
            markCooldownTicks--;
            // Syncs whenever the count lands on a multiple of 20, including when it reaches 0.
            shouldSync = markCooldownTicks % 20 == 0;
        }

        if (markedTarget != null) {
            // The mark counts down every tick. It is cleared when it runs out, when the target is
            // not found in this world, or when the bridge reports them not alive in survival.
            markTicks--;
            PlayerEntity target = player.getWorld().getPlayerByUuid(markedTarget);
            if (markTicks <= 0 || target == null || !AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
                markedTarget = null;
                markTicks = 0;
                shouldSync = true;
            } else if (markTicks % 20 == 0) {
                shouldSync = true;
            }
        }

        if (shouldSync) {
            sync();
        }
    }

    public void sync() {
        KEY.sync(player);
    }

    @Override
    public boolean shouldSyncWith(net.minecraft.server.network.ServerPlayerEntity player) {
        // Only the owning player receives this data, so other players never see the mark or the
        // counts.
        return player == this.player;
    }

    @Override
    public void readFromNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
        // The key is written only while a mark is held, so its absence restores null.
        markedTarget = tag.containsUuid("markedTarget") ? tag.getUuid("markedTarget") : null;
        markTicks = tag.getInt("markTicks");
        markCooldownTicks = tag.getInt("markCooldownTicks");
        successfulCures = tag.getInt("successfulCures");
        failedCures = tag.getInt("failedCures");
        outbreakDelivered = tag.getBoolean("outbreakDelivered");
    }

    @Override
    public void writeToNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
        if (markedTarget != null) tag.putUuid("markedTarget", markedTarget);
        tag.putInt("markTicks", markTicks);
        tag.putInt("markCooldownTicks", markCooldownTicks);
        tag.putInt("successfulCures", successfulCures);
        tag.putInt("failedCures", failedCures);
        tag.putBoolean("outbreakDelivered", outbreakDelivered);
    }
}
