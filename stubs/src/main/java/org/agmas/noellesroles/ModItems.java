// Stand-in for noellesroles' ModItems (not served by any registry): its items, registered under noellesroles ids.
package org.agmas.noellesroles;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItems {
    public static final class_1792 DEFENSE_VIAL = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("noellesroles", "defense_vial"), new class_1792(new class_1792.class_1793().method_7889(1)));
}
