// Stand-in for ProjectJJK's InnateClassData (not served by any registry): a player's innate technique, kept in its persistent data.
package net.hadences.data;

import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class InnateClassData {
    private InnateClassData() {}
    public static String getClass(IEntityDataSaver saver) { return saver.getPersistentData().method_10558("innate_class"); }

    public static void setClass(IEntityDataSaver saver, String innateClass) {
        saver.getPersistentData().method_10582("innate_class", innateClass);
    }

    public static void syncData(class_3222 player, String innateClass) {
        ClientData.of(player).method_10582("innate_class", innateClass);
    }
}
