// Stand-in for Minecraft's Items (not served by any registry): the vanilla items the mod names, registered into the item registry.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}
    private static class_1792 register(String id, class_1792 item) { return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item); }
    private static class_1792 register(String id) { return register(id, new class_1792(new class_1792.class_1793())); }
    private static class_1792 single(String id) { return register(id, new class_1792(new class_1792.class_1793().method_7889(1))); }
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8547 = register("trident", new class_1835(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8407 = register("paper");
    public static final class_1792 field_8251 = register("compass");
    public static final class_1792 field_8399 = single("crossbow");
    public static final class_1792 field_8371 = single("iron_sword");
    /**
     * A plain item with default settings and no food here, while in Minecraft the honey bottle is
     * drinkable and stacks to 16.
     */
    public static final class_1792 field_20417 = register("honey_bottle");
    public static final class_1792 field_23983 = register("chain");
    public static final class_1792 field_27070 = single("spyglass");
    public static final class_1792 field_27063 = register("amethyst_shard");
    public static final class_1792 field_8814 = register("fire_charge");
    public static final class_1792 field_8557 = register("clock");
    public static final class_1792 field_8619 = register("barrier");
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(new class_1792.class_1793().method_19265(new class_4174(4, 9.6F, true, 1.6F))));
}
