// Stand-in for StarRailExpress's player body entity (not served by any registry): a corpse with its owner's UUID and an inventory.
package io.wifi.starrailexpress.content.entity;

import java.util.UUID;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;

public class PlayerBodyEntity extends class_1309 {
    private UUID playerUuid;
    private final Corpse component = new Corpse();

    public PlayerBodyEntity(class_1299<? extends PlayerBodyEntity> type, class_1937 world) { super(type, world); }

    public UUID getPlayerUuid() { return playerUuid; }
    public void setPlayerUuid(UUID playerUuid) { this.playerUuid = playerUuid; }
    public Corpse getComponent() { return component; }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (playerUuid != null) nbt.method_25927("PlayerUuid", playerUuid);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        playerUuid = nbt.method_25928("PlayerUuid") ? nbt.method_25926("PlayerUuid") : null;
    }

    /** The items the dead player carried that did not drop. */
    public static final class Corpse {
        private final class_1277 inventory = new class_1277(36);

        public class_1263 getCorpseInventory() { return inventory; }

        /** Puts the stack into the first empty slot; false when the body is full. */
        public boolean store(class_1799 stack) {
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (inventory.method_5438(slot).method_7960()) { inventory.method_5447(slot, stack); return true; }
            }
            return false;
        }
    }
}
