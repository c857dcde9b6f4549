// Stand-in for ProjectJJK's AbilityInventoryData (not served by any registry): the abilities a player has learnt, as the "ability_inventory" list in its persistent data.
package net.hadences.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class AbilityInventoryData {
    static final String KEY = "ability_inventory";

    private AbilityInventoryData() {}

    /** The stored list, put into the data if it was absent (10 = compound tags). */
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

    public static List<String> getAbilityList(class_3222 player) { return ids(list(player, KEY)); }
    public static void clearAbilities(class_3222 player) { list(player, KEY).clear(); }

    /** Learns the ability once; teaching a known one changes nothing. */
    public static void teachAbility(class_3222 player, String abilityId) {
        class_2499 list = list(player, KEY);
        if (!ids(list).contains(abilityId)) {
            class_2487 entry = new class_2487();
            entry.method_10582("id", abilityId);
            list.add(entry);
        }
    }

    public static void syncClient(class_3222 player, class_2499 abilities) {
        ClientData.of(player).method_10566(KEY, abilities.method_10707());
    }
}
