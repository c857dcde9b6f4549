// Stand-in for StarRailExpress's item tags (not served by any registry): the guns tag, holding the revolver and the derringer.
package io.wifi.starrailexpress.index.tag;

import io.wifi.starrailexpress.index.TMMItems;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class TMMItemTags {
    public static final class_6862<class_1792> GUNS = class_6862.method_40092(class_7924.field_41197,
            class_2960.method_60655("starrailexpress", "guns"));

    static { class_7923.field_41178.bindTag(GUNS, TMMItems.REVOLVER, TMMItems.DERRINGER); }

    private TMMItemTags() {}
}
