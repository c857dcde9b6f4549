/*
 * Stores one int key per player, -1 meaning unset; it is synced to clients through KEY and saved
 * to NBT under "key".
 */
package net.welbero.anshar.component;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class RoomComponents implements AutoSyncedComponent {
    public static final ComponentKey<RoomComponents> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("anshar", "room"), RoomComponents.class);

    private final class_1657 player;

    /**
     * Public, so writing it directly skips the sync that setKey performs.
     */
    public int key = -1;

    public RoomComponents(class_1657 player) {
        this.player = player;
    }

    public void sync() {
        KEY.sync(this.player);
    }

    /**
     * Syncs on every call, even when the value is unchanged.
     */
    public void setKey(int key) {
        this.key = key;
        sync();
    }

    public void reset() {
        // Reset the values to the default state
        key = -1;

        sync();  // Sync the reset state to the client
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        key = tag.method_10550("key");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("key", key);
    }
}
