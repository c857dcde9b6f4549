// Stand-in for ProjectJJK's IEntityDataSaver (not served by any registry): an entity carrying ProjectJJK's persistent NBT data.
package net.hadences.util;

import net.minecraft.class_2487;

public interface IEntityDataSaver {
    class_2487 getPersistentData();
}
