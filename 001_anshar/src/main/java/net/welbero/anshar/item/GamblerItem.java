/*
 * One item class for every gambler tool, told apart by Kind. Kind supplies the GeckoLib model
 * path, the tooltip key and an advanced flag. On the server a use is handed to GamblerService
 * along with the kind, and it succeeds only if the service accepts it.
 */
package net.welbero.anshar.item;

import java.util.List;

import net.welbero.anshar.GamblerService;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class GamblerItem extends GamblerGeoItem {
    private final Kind kind;

    public GamblerItem(Kind kind, class_1792.class_1793 settings) {
        // HANDCUFF uses the model path "handcuffs", while its kind path, used for the tooltip key,
        // stays "handcuff".
        super(kind == Kind.HANDCUFF ? "handcuffs" : kind.path(), settings);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public boolean method_31568() {
        return false;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client answers success with the swing flag set, while the server decides the actual
        // effect.
        if (world.field_9236) return class_1271.method_29237(stack, true);
        // Non-server players and uses refused by the service both fail.
        if (!(user instanceof class_3222 player) || !GamblerService.useItem(player, kind)) {
            return class_1271.method_22431(stack);
        }
        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                               List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("tooltip.anshar.gambler." + kind.path));
    }

    /**
     * The path feeds the tooltip key "tooltip.anshar.gambler.<path>" and, except for HANDCUFF, the
     * model path.
     */
    public enum Kind {
        MAGNIFIER("magnifier", false), CIGARETTE("cigarette", false), BEER("beer", false),
        HANDCUFF("handcuff", false), SCALPEL("scalpel", true),
        PHONE("phone", true), INVERTER("inverter", true);

        private final String path;
        /**
         * True for SCALPEL, PHONE and INVERTER; false for the other four.
         */
        private final boolean advanced;

        Kind(String path, boolean advanced) {
            this.path = path;
            this.advanced = advanced;
        }

        public String path() {
            return path;
        }

        public boolean advanced() {
            return advanced;
        }
    }
}
