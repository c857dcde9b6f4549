// Stand-in for ProjectJJK's CombatModeData (not served by any registry): whether a player is in combat mode, kept in its persistent data.
package net.hadences.data;

import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class CombatModeData {
    private CombatModeData() {}

    public static boolean isInCombatMode(IEntityDataSaver saver) {
        return saver.getPersistentData().method_10577("combat_mode");
    }

    public static void setCombatMode(IEntityDataSaver saver, boolean combatMode) {
        saver.getPersistentData().method_10556("combat_mode", combatMode);
    }

    public static void syncCombatMode(class_3222 player, boolean combatMode) {
        ClientData.of(player).method_10556("combat_mode", combatMode);
    }
}
