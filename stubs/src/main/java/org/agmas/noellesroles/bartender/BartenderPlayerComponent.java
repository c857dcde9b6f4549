// Stand-in for noellesroles' BartenderPlayerComponent (not served by any registry): the extra armour hit a player was given.
package org.agmas.noellesroles.bartender;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class BartenderPlayerComponent implements AutoSyncedComponent {
    public static final ComponentKey<BartenderPlayerComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("noellesroles", "bartender"), BartenderPlayerComponent.class);

    private final class_1657 player;
    public int armor;

    public BartenderPlayerComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }

    /** Gives one armour hit; false when the player already has one. */
    public boolean giveArmor() {
        if (armor > 0) return false;
        armor = 1;
        sync();
        return true;
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) { armor = tag.method_10550("armor"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) { tag.method_10569("armor", armor); }
}
