/*
 * Registers one item per role with a stack limit of 1, under the role's item name in the "anshar"
 * namespace, and looks items up by role.
 */
package net.welbero.anshar;

import java.util.EnumMap;
import java.util.Map;

import net.welbero.anshar.item.ReZeroItem;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ReZeroItems {
    private static final Map<ReZeroRole, class_1792> ITEMS = new EnumMap<>(ReZeroRole.class);

    private ReZeroItems() {
    }

    public static void initialize() {
        // The filled map acts as the guard, so a second call registers nothing.
        if (!ITEMS.isEmpty()) return;
        for (ReZeroRole role : ReZeroRole.values()) {
            ITEMS.put(role, class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("anshar", role.item), new ReZeroItem(role, new class_1792.class_1793().method_7889(1))));
        }
    }

    public static class_1792 item(ReZeroRole role) {
        // Null until initialize has run.
        return ITEMS.get(role);
    }
}
