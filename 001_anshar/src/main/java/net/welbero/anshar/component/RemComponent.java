/*
 * Tracks per-player Rem state: how many guard uses are spent and the permanent cap loss they
 * cause, a timed ward with its source, a one-time bond notice flag, and the current bond partner's
 * UUID and name. Each mutator syncs only to the owning player, and several skip the sync when
 * nothing changes. tickWard takes one tick off the ward per call and syncs only when the ward
 * ends. Timeline snapshots cover only the ward, while NBT stores every field.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.AnsharBalance;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class RemComponent implements AutoSyncedComponent {
    public static final ComponentKey<RemComponent> KEY = ComponentRegistry.getOrCreate(
            Anshar.id("rem"), RemComponent.class
    );

    private final class_1657 player;

    private int guardUses;
    private float permanentSanCapLoss;
    private int wardTicks;
    private UUID wardSource;
    private boolean bondNoticeSent;
    private UUID bondPartner;
    /**
     * Kept as "" rather than null when there is no bond, so writeToNbt can store it without a
     * check.
     */
    private String bondPartnerName = "";

    public RemComponent(class_1657 player) {
        this.player = player;
    }

    public void reset() {
        this.guardUses = 0;
        this.permanentSanCapLoss = 0.0F;
        this.wardTicks = 0;
        this.wardSource = null;
        this.bondNoticeSent = false;
        this.bondPartner = null;
        this.bondPartnerName = "";
        this.sync();
    }

    public int getGuardUses() {
        return this.guardUses;
    }

    public float getPermanentSanCapLoss() {
        return this.permanentSanCapLoss;
    }

    public float getSanCap() {
        // Floors the cap at 0.05. After three guard uses the loss is about 0.24, so the cap is
        // about 0.76.
        return Math.max(0.05F, 1.0F - this.permanentSanCapLoss);
    }

    /**
     * At most REM_GUARD_MAX_USES uses between resets.
     */
    public boolean canUseGuard() {
        return this.guardUses < AnsharBalance.REM_GUARD_MAX_USES;
    }

    public void consumeGuard() {
        if (!this.canUseGuard()) {
            return;
        }
        this.guardUses++;
        // Each use costs 0.08 of the cap, and the loss is clamped at 0.95 so the cap stays at 0.05
        // or more.
        this.permanentSanCapLoss = Math.min(0.95F, this.permanentSanCapLoss + 0.08F);
        this.sync();
    }

    /**
     * Replaces any running ward instead of extending it; negative ticks become 0, which leaves
     * isGuarded false even though a source is set.
     */
    public void startWard(UUID source, int ticks) {
        this.wardSource = source;
        this.wardTicks = Math.max(0, ticks);
        this.sync();
    }

    public void tickWard() {
        if (this.wardTicks <= 0) {
            return;
        }
        // No sync on ordinary ticks, so the client's count changes only when some other call
        // syncs.
        this.wardTicks--;
        if (this.wardTicks == 0) {
            this.wardSource = null;
            this.sync();
        }
    }

    public boolean isGuarded() {
        return this.wardTicks > 0 && this.wardSource != null;
    }

    public int getWardTicks() {
        return this.wardTicks;
    }

    public void reduceWard(int ticks) {
        if (this.wardTicks <= 0 || ticks <= 0) {
            return;
        }
        // Example: a ward of 30 ticks reduced by 50 goes to 0, and the source is cleared so
        // isGuarded turns false.
        this.wardTicks = Math.max(0, this.wardTicks - ticks);
        if (this.wardTicks == 0) {
            this.wardSource = null;
        }
        this.sync();
    }

    public void clearWard() {
        this.wardTicks = 0;
        this.wardSource = null;
        this.sync();
    }

    public UUID getWardSource() {
        return this.wardSource;
    }

    /**
     * Returns true only on the first call after a reset or on a new component, so callers can send
     * the notice once; the flag is saved to NBT, so this holds across reloads.
     */
    public boolean markBondNoticeSent() {
        if (this.bondNoticeSent) {
            return false;
        }
        this.bondNoticeSent = true;
        this.sync();
        return true;
    }

    /** Set again every 20 ticks while both are in the game, so it syncs only on a change. */
    public void setBondPartner(class_3222 partner) {
        String name = partner.method_5477().getString();
        // Checks both the UUID and the name, so a partner who changes name still causes a sync.
        if (partner.method_5667().equals(this.bondPartner) && name.equals(this.bondPartnerName)) {
            return;
        }
        this.bondPartner = partner.method_5667();
        this.bondPartnerName = name;
        this.sync();
    }

    /** Drops the bond only when it is with that player. */
    public void clearBond(UUID partner) {
        if (partner == null || !partner.equals(this.bondPartner)) {
            return;
        }
        this.bondPartner = null;
        this.bondPartnerName = "";
        this.sync();
    }

    /** Empty when there is no bond. */
    public String getBondPartnerName() {
        return this.bondPartnerName;
    }

    public TimelineState captureTimeline() {
        // Only the ward goes into a snapshot; guard uses, cap loss and the bond are left unchanged
        // by a restore.
        return new TimelineState(this.wardTicks, this.wardSource);
    }

    public void restoreTimeline(TimelineState state) {
        this.wardTicks = state.wardTicks();
        this.wardSource = state.wardSource();
        this.sync();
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
        this.guardUses = tag.method_10550("guardUses");
        this.permanentSanCapLoss = tag.method_10583("permanentSanCapLoss");
        this.wardTicks = tag.method_10550("wardTicks");
        this.wardSource = tag.method_25928("wardSource") ? tag.method_25926("wardSource") : null;
        this.bondNoticeSent = tag.method_10577("bondNoticeSent");
        this.bondPartner = tag.method_25928("bondPartner") ? tag.method_25926("bondPartner") : null;
        this.bondPartnerName = tag.method_10558("bondPartnerName");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("guardUses", this.guardUses);
        tag.method_10548("permanentSanCapLoss", this.permanentSanCapLoss);
        tag.method_10569("wardTicks", this.wardTicks);
        if (this.wardSource != null) {
            tag.method_25927("wardSource", this.wardSource);
        }
        tag.method_10556("bondNoticeSent", this.bondNoticeSent);
        if (this.bondPartner != null) {
            tag.method_25927("bondPartner", this.bondPartner);
        }
        tag.method_10582("bondPartnerName", this.bondPartnerName);
    }

    public record TimelineState(int wardTicks, UUID wardSource) {
    }
}
