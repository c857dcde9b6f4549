// Stand-in for wathe's WatheItemTags (not served by any registry): the host's item tags.
package dev.doctor4t.wathe.index.tag;

import dev.doctor4t.wathe.index.WatheItems;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class WatheItemTags {
    public static final class_6862<class_1792> GUNS = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("wathe", "guns"));

    static { class_7923.field_41178.bindTag(GUNS, WatheItems.REVOLVER, WatheItems.DERRINGER); }
}
