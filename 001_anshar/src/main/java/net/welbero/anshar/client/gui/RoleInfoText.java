package net.welbero.anshar.client.gui;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Resolves localized role descriptions at runtime from actual translation-key
 * presence: the first key that exists and is not blank wins.
 */
public final class RoleInfoText {
    private RoleInfoText() {
    }

    public static class_2561 details(class_2960 roleId) {
        // Array order sets precedence: the guidebook description wins over the standard tooltip
        // key.
        for (String key : new String[]{
                "guidebook.role.description." + roleId,
                "role." + roleId.method_12836() + "." + roleId.method_12832() + ".tooltip.standard"
        }) {
            class_2477 language = class_2477.method_10517();
            // A key that exists but maps to blank text is skipped, so it cannot hide the next
            // candidate.
            if (language.method_4678(key) && !language.method_48307(key).isBlank()) {
                return class_2561.method_43471(key);
            }
        }
        return class_2561.method_43471("screen.anshar.role_info.no_details");
    }
}
