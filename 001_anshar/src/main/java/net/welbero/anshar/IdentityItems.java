/*
 * Registers three single-count (method_7889(1)) entries through class_2378.method_10230, with ids
 * built by AnsharIds. Two of them come from register, which builds an anonymous class_1792
 * subclass whose method_7836 override first checks the player's role with IdentityService. For a
 * matching class_3222 player, the "schemer" role opens the notebook and any other role goes to
 * IdentityService.use. The static fields stay null until initialize runs.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class IdentityItems {
    public static class_1792 DEATH_NOTE, DARKNESS_CROSS, ENTITY_DAGGER;

    private IdentityItems() {}

    public static void initialize() {
        // DEATH_NOTE doubles as the done-flag, so a repeat call returns before registering the
        // same ids again.
        if (DEATH_NOTE != null) return;
        DEATH_NOTE = register("death_note", "schemer");
        DARKNESS_CROSS = register("darkness_cross", "the_entity");
        ENTITY_DAGGER = class_2378.method_10230(class_7923.field_41178, AnsharIds.id("the_entity_dagger"),
                new class_1792(new class_1792.class_1793().method_7889(1)));
    }

    private static class_1792 register(String id, String role) {
        return class_2378.method_10230(class_7923.field_41178, AnsharIds.id(id),
                new class_1792(new class_1792.class_1793().method_7889(1)) {
                    @Override
                    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player,
                            class_1268 hand) {
                        if (!IdentityService.isRole(player, role))
                            return class_1271.method_22430(player.method_5998(hand));
                        if (player instanceof class_3222 serverPlayer) {
                            if (role.equals("schemer"))
                                IdentityService.openNotebook(serverPlayer);
                            else
                                IdentityService.use(serverPlayer);
                        }
                        return class_1271.method_29237(player.method_5998(hand), world.field_9236);
                    }
                });
    }
}
