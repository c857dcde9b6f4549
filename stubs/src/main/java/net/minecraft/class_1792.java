// Stand-in for Minecraft's Item (not served by any registry): an item type with its settings and the default use/tooltip hooks (a FOOD item is eaten over its eating time).
package net.minecraft;

import java.util.List;

public class class_1792 {
    private final int maxCount;
    /** The FOOD component every stack of this item carries (null: not food). */
    final class_4174 food;

    public class_1792(class_1793 settings) { this.maxCount = settings.maxCount; this.food = settings.food; }

    /** getDefaultStack */
    public class_1799 method_7854() { return new class_1799(this); }
    public int method_7882() { return maxCount; }
    /** getTranslationKey: item.namespace.path */
    public String method_7876() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "item.unregistered" : "item." + id.method_42094(); }
    /** use: food starts being eaten when the user can eat it (else fails); anything else passes with the stack in hand */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return class_1271.method_22430(stack);
        if (!user.method_7332(food.comp_2493())) return class_1271.method_22431(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }
    /** useOnBlock */
    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }
    /** useOnEntity */
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) { return class_1269.field_5811; }
    /** finishUsing: food is eaten */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food == null ? stack : user.method_18866(world, stack, food);
    }
    /** getMaxUseTime: the food's eating time */
    public int method_7881(class_1799 stack, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food == null ? 0 : (int) (food.comp_2494() * 20.0F);
    }
    /** canBeNested */
    public boolean method_31568() { return true; }
    /** appendTooltip */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {}
    @Override public String toString() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "unregistered_item" : id.toString(); }

    /** Settings */
    public static class class_1793 {
        int maxCount = 64;
        class_4174 food;
        public class_1793() {}
        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        /** food */
        public class_1793 method_19265(class_4174 food) { this.food = food; return this; }
    }

    /** TooltipContext */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
