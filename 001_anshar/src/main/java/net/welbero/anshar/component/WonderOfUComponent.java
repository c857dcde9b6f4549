/*
 * Holds one player's per-round Wonder of U state as a Cardinal Components component: the marking
 * Wonder, several countdown timers, saved slip and illusion positions, the death bookkeeping and
 * the SAN budget. On the server, each tick hands the component to WonderOfUService.tickPlayer,
 * which drives the game logic. The client only runs some timers down between syncs. Most setters
 * push changes with sync(), and shouldSyncWith limits that to the owning player. captureTimeline
 * and restoreTimeline snapshot and reapply the live effect fields, while the round's death tally
 * and SAN budget sit outside the snapshot.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.RoleReworkRules;
import net.welbero.anshar.WonderOfUService;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ClientTickingComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Attached to a player through KEY, it implements server and client ticking plus automatic sync,
 * so the same instance serves both sides.
 */
public class WonderOfUComponent implements AutoSyncedComponent, ServerTickingComponent, ClientTickingComponent {
    /**
     * Registry key under the mod id path "wonder_of_u"; sync() and outside lookups go through it.
     */
    public static final ComponentKey<WonderOfUComponent> KEY =
            ComponentRegistry.getOrCreate(Anshar.id("wonder_of_u"), WonderOfUComponent.class);

    /**
     * The owning player, fixed at construction; position reads, sync targeting and the server
     * check all use it.
     */
    private final class_1657 player;
    /**
     * UUID of the Wonder that marked this player, or null when unmarked; setMarkedWonder treats
     * null as "no mark yet" to detect a first mark.
     */
    private UUID markedWonder;
    private int aimTicks;
    private int followTicks;
    /**
     * Gate between events; setMarkedWonder raises it to at least 20, and tickEventCooldown slows
     * its countdown inside a hostile domain.
     */
    private int eventCooldownTicks;
    private int slipTicks;
    /**
     * Slip coordinates are captured by startSlip and never cleared, so they are only meaningful
     * while slipTicks is above zero.
     */
    private double slipX;
    private double slipY;
    private double slipZ;
    private int curseTicks;
    private boolean ominousExempt;
    private int sanDeathTicks;
    private UUID calamityPoisonWonder;
    private UUID pendingDeathWonder;
    /**
     * Numeric tag stored alongside pendingDeathWonder; 0 is the cleared value used by
     * clearPendingDeath and reset.
     */
    private int pendingDeathKind;
    private boolean calamityDeathCredited;
    private int fateTicks;
    private UUID fateWonder;
    /**
     * Count of calamity deaths this round; canWin needs at least 2.
     */
    private int calamityDeaths;
    private boolean deathSettlementProcessed;
    private int illusionTicks;
    /**
     * Illusion pose captured by startIllusion; like the slip coordinates, it is left stale once
     * illusionTicks reaches zero.
     */
    private double illusionX;
    private double illusionY;
    private double illusionZ;
    private float illusionYaw;
    private float illusionPitch;
    /** SAN drained from this player this round; calamityDrain caps the total at 0.5. */
    private float sanSpent;

    public WonderOfUComponent(class_1657 player) {
        this.player = player;
    }

    /**
     * Runs game logic only for a class_3222 player, which is never the case for the client copy,
     * so the logic lives in the service and not here.
     */
    @Override
    public void serverTick() {
        if (this.player instanceof class_3222 serverPlayer) {
            WonderOfUService.tickPlayer(serverPlayer, this);
        }
    }

    /**
     * Decrements only the slip, curse, SAN-death and fate timers, so client reads of those stay
     * close to the server's between syncs; aim, follow, cooldown and illusion counters are not
     * advanced here.
     */
    @Override
    public void clientTick() {
        if (this.slipTicks > 0) {
            this.slipTicks--;
        }

        if (this.curseTicks > 0) {
            this.curseTicks--;
        }

        if (this.sanDeathTicks > 0) {
            this.sanDeathTicks--;
        }

        if (this.fateTicks > 0) {
            this.fateTicks--;
        }
    }

    /**
     * Clears all round state, including death counts and the SAN budget, then syncs once; the
     * saved slip and illusion coordinates are left as they were because their timers are zeroed.
     */
    public void reset() {
        this.markedWonder = null;
        this.aimTicks = 0;
        this.followTicks = 0;
        this.eventCooldownTicks = 0;
        this.slipTicks = 0;
        this.curseTicks = 0;
        this.ominousExempt = false;
        this.sanDeathTicks = 0;
        this.calamityPoisonWonder = null;
        this.pendingDeathWonder = null;
        this.pendingDeathKind = 0;
        this.calamityDeathCredited = false;
        this.fateTicks = 0;
        this.fateWonder = null;
        this.calamityDeaths = 0;
        this.deathSettlementProcessed = false;
        this.illusionTicks = 0;
        this.sanSpent = 0.0F;
        this.sync();
    }

    /**
     * Zeroes only the SAN budget, with no sync, letting spendSanDrain grant up to the full
     * per-round total again while all other state stays.
     */
    public void resetSanBudget() {
        this.sanSpent = 0.0F;
    }

    /**
     * Grants at most the requested drain, never taking mood below 0.5 nor the round's total past
     * 0.5, and books what it grants. Returns the drain to apply.
     */
    public float spendSanDrain(float currentMood, float requestedDrain) {
        // The amount added to sanSpent is exactly what calamityDrain granted, not what was
        // requested, so a refused drain of 0 leaves the budget unchanged.
        float drain = RoleReworkRules.calamityDrain(currentMood, this.sanSpent, requestedDrain);
        this.sanSpent += drain;
        return drain;
    }

    public UUID getMarkedWonder() {
        return this.markedWonder;
    }

    /**
     * A null argument never matches, even when this player is unmarked.
     */
    public boolean isMarkedBy(UUID wonderUuid) {
        return wonderUuid != null && wonderUuid.equals(this.markedWonder);
    }

    /**
     * Re-marking still resets aim and follow progress and lifts the cooldown, so cooldown 5
     * becomes 20 while cooldown 40 stays 40; it syncs and returns true only when no mark existed
     * before.
     */
    public boolean setMarkedWonder(UUID wonderUuid) {
        boolean firstMark = this.markedWonder == null;
        this.markedWonder = wonderUuid;
        this.eventCooldownTicks = Math.max(this.eventCooldownTicks, 20);
        this.aimTicks = 0;
        this.followTicks = 0;
        if (firstMark) {
            this.sync();
        }
        return firstMark;
    }

    /**
     * Ends the active calamity effects but keeps poison, pending death, fate, illusion, death
     * counts and the SAN budget, unlike reset.
     */
    public void clearLiveCalamity() {
        this.markedWonder = null;
        this.aimTicks = 0;
        this.followTicks = 0;
        this.eventCooldownTicks = 0;
        this.slipTicks = 0;
        this.curseTicks = 0;
        this.ominousExempt = false;
        this.sanDeathTicks = 0;
        this.sync();
    }

    public int getAimTicks() {
        return this.aimTicks;
    }

    /**
     * Aim, follow and cooldown setters clamp negatives to 0 and do not sync, so clients see these
     * values only when another change triggers a sync.
     */
    public void setAimTicks(int aimTicks) {
        this.aimTicks = Math.max(0, aimTicks);
    }

    public int getFollowTicks() {
        return this.followTicks;
    }

    public void setFollowTicks(int followTicks) {
        this.followTicks = Math.max(0, followTicks);
    }

    public int getEventCooldownTicks() {
        return this.eventCooldownTicks;
    }

    public void setEventCooldownTicks(int eventCooldownTicks) {
        this.eventCooldownTicks = Math.max(0, eventCooldownTicks);
    }

    /**
     * The server check uses field_6012 on the player; if that advances by one per tick, 30
     * cooldown ticks inside a hostile domain take about 45 ticks to run out, while client copies
     * always count down every tick.
     */
    public void tickEventCooldown() {
        // Inside a hostile domain the cooldown only advances on two of every three ticks
        if (this.eventCooldownTicks > 0 && (!(this.player instanceof class_3222 serverPlayer)
                || (serverPlayer.field_6012 % 3 != 0 || !JujutsuService.isInsideHostileDomain(serverPlayer)))) {
            this.eventCooldownTicks--;
        }
    }

    public int getSlipTicks() {
        return this.slipTicks;
    }

    /**
     * Records the player's current coordinates at the moment the slip starts, so later reads of
     * getSlipX/Y/Z return that start point rather than where the player is now.
     */
    public void startSlip(int ticks) {
        this.slipTicks = ticks;
        this.slipX = this.player.method_23317();
        this.slipY = this.player.method_23318();
        this.slipZ = this.player.method_23321();
        this.sync();
    }

    /**
     * Server-side countdowns like this one stop at 0 and never go negative; startSlip and
     * startCurse take ticks unclamped.
     */
    public void tickSlip() {
        if (this.slipTicks > 0) {
            this.slipTicks--;
        }
    }

    public double getSlipX() {
        return this.slipX;
    }

    public double getSlipY() {
        return this.slipY;
    }

    public double getSlipZ() {
        return this.slipZ;
    }

    public int getCurseTicks() {
        return this.curseTicks;
    }

    public void startCurse(int ticks) {
        this.curseTicks = ticks;
        this.sync();
    }

    public void tickCurse() {
        if (this.curseTicks > 0) {
            this.curseTicks--;
        }
    }

    public boolean isOminousExempt() {
        return this.ominousExempt;
    }

    /**
     * Syncs on every call, even when the value is unchanged.
     */
    public void setOminousExempt(boolean ominousExempt) {
        this.ominousExempt = ominousExempt;
        this.sync();
    }

    public int getSanDeathTicks() {
        return this.sanDeathTicks;
    }

    /**
     * Clamps to 0 and syncs, unlike the aim and follow setters.
     */
    public void setSanDeathTicks(int sanDeathTicks) {
        this.sanDeathTicks = Math.max(0, sanDeathTicks);
        this.sync();
    }

    public void tickSanDeath() {
        if (this.sanDeathTicks > 0) {
            this.sanDeathTicks--;
        }
    }

    public UUID getCalamityPoisonWonder() {
        return this.calamityPoisonWonder;
    }

    /**
     * The poison Wonder is kept through clearLiveCalamity and removed only by
     * clearCalamityPoisonWonder or reset.
     */
    public void setCalamityPoisonWonder(UUID wonderUuid) {
        this.calamityPoisonWonder = wonderUuid;
        this.sync();
    }

    public void clearCalamityPoisonWonder() {
        this.calamityPoisonWonder = null;
        this.sync();
    }

    /**
     * Pending death fields are saved to NBT but never synced here, so the client sees them only
     * after another syncing call.
     */
    public void setPendingDeath(UUID wonderUuid, int kind) {
        this.pendingDeathWonder = wonderUuid;
        this.pendingDeathKind = kind;
    }

    public UUID getPendingDeathWonder() {
        return this.pendingDeathWonder;
    }

    public int getPendingDeathKind() {
        return this.pendingDeathKind;
    }

    public void clearPendingDeath() {
        this.pendingDeathWonder = null;
        this.pendingDeathKind = 0;
    }

    public boolean isCalamityDeathCredited() {
        return this.calamityDeathCredited;
    }

    /**
     * One-way flag with no sync; only reset clears it, and timeline restores do not touch it.
     */
    public void markCalamityDeathCredited() {
        this.calamityDeathCredited = true;
    }

    public int getFateTicks() {
        return this.fateTicks;
    }

    public UUID getFateWonder() {
        return this.fateWonder;
    }

    /**
     * The fate timer is pushed at start; later decrements are not synced, and the client runs its
     * own copy down in clientTick.
     */
    public void startFate(UUID wonderUuid, int ticks) {
        this.fateWonder = wonderUuid;
        this.fateTicks = ticks;
        this.sync();
    }

    public void tickFate() {
        if (this.fateTicks > 0) {
            this.fateTicks--;
        }
    }

    public void clearFate() {
        this.fateTicks = 0;
        this.fateWonder = null;
        this.sync();
    }

    public int getCalamityDeaths() {
        return this.calamityDeaths;
    }

    /**
     * True from the second calamity death onward, so values such as 2 or 3 both qualify.
     */
    public boolean canWin() {
        return this.calamityDeaths >= 2;
    }

    public void addCalamityDeath() {
        this.calamityDeaths++;
        this.sync();
    }

    public boolean isDeathSettlementProcessed() {
        return this.deathSettlementProcessed;
    }

    /**
     * Sets the death tally and settlement flag directly and clamps a negative count to 0, so
     * restoring -1 stores 0.
     */
    public void restoreRoundDeathState(int calamityDeaths, boolean deathSettlementProcessed) {
        this.calamityDeaths = Math.max(0, calamityDeaths);
        this.deathSettlementProcessed = deathSettlementProcessed;
        this.sync();
    }

    public void markDeathSettlementProcessed() {
        this.deathSettlementProcessed = true;
        this.sync();
    }

    public int getIllusionTicks() {
        return this.illusionTicks;
    }

    /**
     * Captures both position and view angles, and syncs so the client receives the saved pose
     * along with the timer.
     */
    public void startIllusion(int ticks) {
        this.illusionTicks = ticks;
        this.illusionX = this.player.method_23317();
        this.illusionY = this.player.method_23318();
        this.illusionZ = this.player.method_23321();
        this.illusionYaw = this.player.method_36454();
        this.illusionPitch = this.player.method_36455();
        this.sync();
    }

    public void tickIllusion() {
        if (this.illusionTicks > 0) {
            this.illusionTicks--;
        }
    }

    /**
     * Zeroes only the timer, leaving the saved pose in place for a later startIllusion to
     * overwrite.
     */
    public void clearIllusion() {
        this.illusionTicks = 0;
        this.sync();
    }

    public double getIllusionX() {
        return this.illusionX;
    }

    public double getIllusionY() {
        return this.illusionY;
    }

    public double getIllusionZ() {
        return this.illusionZ;
    }

    public float getIllusionYaw() {
        return this.illusionYaw;
    }

    public float getIllusionPitch() {
        return this.illusionPitch;
    }

    /**
     * Snapshots the live effect state into a TimelineState; calamityDeathCredited, calamityDeaths,
     * deathSettlementProcessed and sanSpent are left out, so they keep moving regardless of any
     * later restore.
     */
    public TimelineState captureTimeline() {
        return new TimelineState(
                this.markedWonder,
                this.aimTicks,
                this.followTicks,
                this.eventCooldownTicks,
                this.slipTicks,
                this.slipX,
                this.slipY,
                this.slipZ,
                this.curseTicks,
                this.ominousExempt,
                this.sanDeathTicks,
                this.calamityPoisonWonder,
                this.pendingDeathWonder,
                this.pendingDeathKind,
                this.fateTicks,
                this.fateWonder,
                this.illusionTicks,
                this.illusionX,
                this.illusionY,
                this.illusionZ,
                this.illusionYaw,
                this.illusionPitch
        );
    }

    /**
     * Overwrites every snapshotted field without clamping, then syncs once; fields outside the
     * record keep their current values.
     */
    public void restoreTimeline(TimelineState state) {
        this.markedWonder = state.markedWonder();
        this.aimTicks = state.aimTicks();
        this.followTicks = state.followTicks();
        this.eventCooldownTicks = state.eventCooldownTicks();
        this.slipTicks = state.slipTicks();
        this.slipX = state.slipX();
        this.slipY = state.slipY();
        this.slipZ = state.slipZ();
        this.curseTicks = state.curseTicks();
        this.ominousExempt = state.ominousExempt();
        this.sanDeathTicks = state.sanDeathTicks();
        this.calamityPoisonWonder = state.calamityPoisonWonder();
        this.pendingDeathWonder = state.pendingDeathWonder();
        this.pendingDeathKind = state.pendingDeathKind();
        this.fateTicks = state.fateTicks();
        this.fateWonder = state.fateWonder();
        this.illusionTicks = state.illusionTicks();
        this.illusionX = state.illusionX();
        this.illusionY = state.illusionY();
        this.illusionZ = state.illusionZ();
        this.illusionYaw = state.illusionYaw();
        this.illusionPitch = state.illusionPitch();
        this.sync();
    }

    /**
     * Asks the component key to push this component for the owning player; shouldSyncWith decides
     * which clients receive it.
     */
    public void sync() {
        KEY.sync(this.player);
    }

    /**
     * Restricts sync to the player who owns the component, so other players never receive this
     * state.
     */
    @Override
    public boolean shouldSyncWith(class_3222 player) {
        return player == this.player;
    }

    /**
     * UUIDs are read only when the tag reports one under that key, and null otherwise; this pairs
     * with writeToNbt, which omits null UUIDs. Other fields are read with no clamping.
     */
    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        this.markedWonder = tag.method_25928("markedWonder") ? tag.method_25926("markedWonder") : null;
        this.aimTicks = tag.method_10550("aimTicks");
        this.followTicks = tag.method_10550("followTicks");
        this.eventCooldownTicks = tag.method_10550("eventCooldownTicks");
        this.slipTicks = tag.method_10550("slipTicks");
        this.slipX = tag.method_10574("slipX");
        this.slipY = tag.method_10574("slipY");
        this.slipZ = tag.method_10574("slipZ");
        this.curseTicks = tag.method_10550("curseTicks");
        this.ominousExempt = tag.method_10577("ominousExempt");
        this.sanDeathTicks = tag.method_10550("sanDeathTicks");
        this.calamityPoisonWonder = tag.method_25928("calamityPoisonWonder") ? tag.method_25926("calamityPoisonWonder") : null;
        this.pendingDeathWonder = tag.method_25928("pendingDeathWonder") ? tag.method_25926("pendingDeathWonder") : null;
        this.pendingDeathKind = tag.method_10550("pendingDeathKind");
        this.calamityDeathCredited = tag.method_10577("calamityDeathCredited");
        this.fateTicks = tag.method_10550("fateTicks");
        this.fateWonder = tag.method_25928("fateWonder") ? tag.method_25926("fateWonder") : null;
        this.calamityDeaths = tag.method_10550("calamityDeaths");
        this.deathSettlementProcessed = tag.method_10577("deathSettlementProcessed");
        this.illusionTicks = tag.method_10550("illusionTicks");
        this.illusionX = tag.method_10574("illusionX");
        this.illusionY = tag.method_10574("illusionY");
        this.illusionZ = tag.method_10574("illusionZ");
        this.illusionYaw = tag.method_10583("illusionYaw");
        this.illusionPitch = tag.method_10583("illusionPitch");
        this.sanSpent = tag.method_10583("sanSpent");
    }

    /**
     * Writes every field, including sanSpent and the death bookkeeping, so the same data serves
     * both saving and client sync; UUID keys are skipped when null.
     */
    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        if (this.markedWonder != null) {
            tag.method_25927("markedWonder", this.markedWonder);
        }
        tag.method_10569("aimTicks", this.aimTicks);
        tag.method_10569("followTicks", this.followTicks);
        tag.method_10569("eventCooldownTicks", this.eventCooldownTicks);
        tag.method_10569("slipTicks", this.slipTicks);
        tag.method_10549("slipX", this.slipX);
        tag.method_10549("slipY", this.slipY);
        tag.method_10549("slipZ", this.slipZ);
        tag.method_10569("curseTicks", this.curseTicks);
        tag.method_10556("ominousExempt", this.ominousExempt);
        tag.method_10569("sanDeathTicks", this.sanDeathTicks);
        if (this.calamityPoisonWonder != null) {
            tag.method_25927("calamityPoisonWonder", this.calamityPoisonWonder);
        }
        if (this.pendingDeathWonder != null) {
            tag.method_25927("pendingDeathWonder", this.pendingDeathWonder);
        }
        tag.method_10569("pendingDeathKind", this.pendingDeathKind);
        tag.method_10556("calamityDeathCredited", this.calamityDeathCredited);
        tag.method_10569("fateTicks", this.fateTicks);
        if (this.fateWonder != null) {
            tag.method_25927("fateWonder", this.fateWonder);
        }
        tag.method_10569("calamityDeaths", this.calamityDeaths);
        tag.method_10556("deathSettlementProcessed", this.deathSettlementProcessed);
        tag.method_10569("illusionTicks", this.illusionTicks);
        tag.method_10549("illusionX", this.illusionX);
        tag.method_10549("illusionY", this.illusionY);
        tag.method_10549("illusionZ", this.illusionZ);
        tag.method_10548("illusionYaw", this.illusionYaw);
        tag.method_10548("illusionPitch", this.illusionPitch);
        tag.method_10548("sanSpent", this.sanSpent);
    }

    /**
     * Immutable snapshot whose component order must match captureTimeline's constructor call,
     * since the values are passed positionally.
     */
    public record TimelineState(
            UUID markedWonder,
            int aimTicks,
            int followTicks,
            int eventCooldownTicks,
            int slipTicks,
            double slipX,
            double slipY,
            double slipZ,
            int curseTicks,
            boolean ominousExempt,
            int sanDeathTicks,
            UUID calamityPoisonWonder,
            UUID pendingDeathWonder,
            int pendingDeathKind,
            int fateTicks,
            UUID fateWonder,
            int illusionTicks,
            double illusionX,
            double illusionY,
            double illusionZ,
            float illusionYaw,
            float illusionPitch
    ) {
    }
}
