/*
 * Keeps a skeleton player's stage counter. While the player holds the Skeleton role at stage 0,
 * each server tick zeroes the player's stored sprintingTicks value. nextStage raises the counter
 * with no upper limit, and any stage other than 0 stops the clearing. The stage is synced and
 * stored in NBT.
 */
package net.welbero.anshar.component;

import dev.doctor4t.wathe.cca.GameWorldComponent;

import net.welbero.anshar.WelberoRoles;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SkeletonComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SkeletonComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("anshar", "skeleton"), SkeletonComponent.class);
    private final class_1657 player;
    public int stage = 0;

    public SkeletonComponent(class_1657 player) {
        this.player = player;
    }

    public void sync() {
        KEY.sync(this.player);
    }

    public void reset() {
        this.stage = 0;
        this.sync();
    }

    /**
     * Each call adds one, so a single call is enough to end the sprint clearing for good until
     * reset.
     */
    public void nextStage() {
        this.stage++;
        this.sync();
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        this.stage = tag.method_10550("stage");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("stage", this.stage);
    }

    @Override
    public void serverTick() {
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(this.player.method_37908());
        if (gameWorldComponent.isRole(this.player, WelberoRoles.Skeleton) && this.stage == 0) {
            // Clear the player's sprintingTicks by round-tripping its NBT
            class_2487 tag = new class_2487();
            this.player.method_5647(tag);
            // The read-back runs only when a positive value is stored, so ticks with nothing to
            // clear skip the full reload; a missing key leaves the player untouched.
            if (tag.method_10545("sprintingTicks") && tag.method_10583("sprintingTicks") > 0) {
                tag.method_10548("sprintingTicks", 0);
                this.player.method_5651(tag);
            }
        }
    }
}
