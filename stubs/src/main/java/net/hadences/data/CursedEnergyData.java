// Stand-in for ProjectJJK's CursedEnergyData (not served by any registry): a player's cursed energy and its maximum, kept in its persistent data.
package net.hadences.data;

import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class CursedEnergyData {
    private CursedEnergyData() {}
    public static float getEnergy(IEntityDataSaver saver) { return saver.getPersistentData().method_10583("cursed_energy"); }

    /** A player starts with this maximum until one is stored. */
    public static final float STARTING_MAX_ENERGY = 100.0F;

    public static float getMaxEnergy(IEntityDataSaver saver) {
        return saver.getPersistentData().method_10545("max_cursed_energy") ? saver.getPersistentData().method_10583("max_cursed_energy") : STARTING_MAX_ENERGY;
    }

    /** Clamped to 0..maximum. */
    public static void setEnergy(IEntityDataSaver saver, float energy) {
        saver.getPersistentData().method_10548("cursed_energy", Math.max(0.0F, Math.min(getMaxEnergy(saver), energy)));
    }

    public static void syncCursedEnergy(float energy, class_3222 player) {
        ClientData.of(player).method_10548("cursed_energy", energy);
    }

    public static void syncMaxCursedEnergy(float maxEnergy, class_3222 player) {
        ClientData.of(player).method_10548("max_cursed_energy", maxEnergy);
    }
}
