// Stand-in for ProjectJJK's ServerAbilityKeySlots (not served by any registry): abilities bound to key slots, as the "abilities_key" list in its persistent data.
package net.hadences.game.system.ability;

import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import net.hadences.client.ClientData;

public final class ServerAbilityKeySlots {
    private static final String KEY = "abilities_key";

    private ServerAbilityKeySlots() {}

    public static List<String> getAbilityList(class_3222 player) {
        return ServerAbilitySlots.ids(ServerAbilitySlots.list(player, KEY));
    }

    public static void clearAbilities(class_3222 player) { ServerAbilitySlots.list(player, KEY).clear(); }

    /** Binds the ability to that key slot, replacing whatever was bound there. */
    public static void addAbility(class_3222 player, String abilityId, int slot) {
        class_2499 list = ServerAbilitySlots.list(player, KEY);
        list.removeIf(tag -> tag instanceof class_2487 entry && entry.method_10550("slot") == slot);
        class_2487 entry = new class_2487();
        entry.method_10582("id", abilityId);
        entry.method_10569("slot", slot);
        list.add(entry);
    }

    public static void syncClient(class_3222 player, class_2499 abilities) {
        ClientData.of(player).method_10566(KEY, abilities.method_10707());
    }
}
