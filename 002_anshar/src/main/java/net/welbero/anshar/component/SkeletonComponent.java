/*
 * Keeps a per-player stage counter that is saved to NBT under "stage" and pushed to clients
 * through the component key after each change. While the ticking player holds the skeleton role
 * and the stage is still 0, each server tick sets the player's positive sprintingTicks value back
 * to 0. reset() returns to that state, and nextStage() leaves it.
 */
package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SkeletonComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SkeletonComponent> KEY = ComponentRegistry.getOrCreate(
            class_2960.method_60655("anshar", "skeleton"), SkeletonComponent.class
    );

    private final class_1657 player;

    /**
     * Starts at 0, and any value other than 0 turns off the sprint clearing in serverTick.
     */
    public int stage = 0;

    public SkeletonComponent(class_1657 player) {
        this.player = player;
    }

    public void sync() {
        KEY.sync(player);
    }

    public void reset() {
        this.stage = 0;
        sync();
    }

    /**
     * Increments with no upper bound and syncs, so one call from 0 ends the sprint clearing until
     * reset() is called.
     */
    public void nextStage() {
        this.stage++;
        sync();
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
        if (AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.SKELETON)) {
            if (stage == 0) {
                // Clear any accumulated sprint ticks by round-tripping the player's NBT
                class_2487 tag = new class_2487();
                player.method_5647(tag);
                // The tag is written back only when a positive value was found, so ticks with
                // nothing to clear leave the player's data untouched.
                if (tag.method_10545("sprintingTicks")) {
                    if (tag.method_10583("sprintingTicks") > 0) {
                        tag.method_10548("sprintingTicks", 0);
                        player.method_5651(tag);
                    }
                }
            }
        }
    }
}
