// Stand-in for ProjectJJK's ServerAbilitySlots (not served by any registry): a player's equipped abilities, as the "abilities" list in its persistent data.
package net.hadences.game.system.ability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class ServerAbilitySlots {
    private ServerAbilitySlots() {}

    /** The stored list of {id, slot} compounds, put into the data if it was absent. */
    static class_2499 list(class_3222 player, String key) {
        class_2487 data = ((IEntityDataSaver) player).getPersistentData();
        class_2499 list = data.method_10554(key, 10);
        data.method_10566(key, list);
        return list;
    }

    static List<String> ids(class_2499 list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.method_10602(i).method_10558("id"));
        }
        return ids;
    }

    public static List<String> getAbilityList(class_3222 player) { return ids(list(player, "abilities")); }
    public static void clearAbilities(class_3222 player) { list(player, "abilities").clear(); }

    public static void syncClient(class_3222 player, class_2499 abilities) {
        ClientData.of(player).method_10566("abilities", abilities.method_10707());
    }
}
