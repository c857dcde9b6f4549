// Stand-in for Minecraft's DataComponentTypes (not served by any registry): the item-stack component keys the mod reads and writes.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}
    private static <T> class_9331<T> register(String id) { return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), new class_9331<T>()); }
    public static final class_9331<Integer> field_50071 = register("max_stack_size");
    public static final class_9331<class_9279> field_49628 = register("custom_data");
    public static final class_9331<class_2561> field_49631 = register("custom_name");
    public static final class_9331<class_9290> field_49632 = register("lore");
    public static final class_9331<class_4174> field_50075 = register("food");
}
