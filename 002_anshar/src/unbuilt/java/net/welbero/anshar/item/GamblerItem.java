/*
 * Gambler table items, one class for every kind. Each kind has a path for tooltips and artwork and
 * an advanced flag, which is set for scalpel, phone and inverter. On the server, using an item
 * asks GamblerService to apply its kind, and the result depends on whether the service accepts it.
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

/** Gambler table items; their use is handled by GamblerService. */
public final class GamblerItem extends GamblerGeoItem {
    public enum Kind {
        MAGNIFIER("magnifier", false), CIGARETTE("cigarette", false), BEER("beer", false),
        HANDCUFF("handcuff", false),
        SCALPEL("scalpel", true), PHONE("phone", true), INVERTER("inverter", true);

        private final String path;
        private final boolean advanced;
        Kind(String path, boolean advanced) { this.path = path; this.advanced = advanced; }
        public String path() { return path; }
        public boolean advanced() { return advanced; }
    }

    private final Kind kind;

    public GamblerItem(Kind kind, class_1792.class_1793 settings) {
        // The handcuff kind uses "handcuffs" as its artwork, so its animation ids use the plural,
        // while its tooltip key keeps the singular path.
        super(kind == Kind.HANDCUFF ? "handcuffs" : kind.path(), settings);
        this.kind = kind;
    }

    public Kind kind() { return kind; }
    @Override public boolean method_31568() { return false; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client reports success with a hand swing right away, without waiting for the server.
        if (world.field_9236) return class_1271.method_29237(stack, true);
        // Success only when the user is a server player and the service accepts the kind;
        // otherwise it fails. This method never shrinks the stack.
        return user instanceof class_3222 player && GamblerService.useItem(player, kind)
            ? class_1271.method_29237(stack, false)
            : class_1271.method_22431(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The key is built from the kind's path, for example "tooltip.anshar.gambler.handcuff".
        tooltip.add(class_2561.method_43471("tooltip.anshar.gambler." + kind.path()));
    }
}
