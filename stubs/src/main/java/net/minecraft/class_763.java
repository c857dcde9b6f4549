// Stand-in for Minecraft's ItemModels (not served by any registry): the baked model for an item stack.
package net.minecraft;

public class class_763 {
    private final class_1092 manager = new class_1092();

    public class_1092 method_3303() { return manager; }
    public class_1087 method_3308(class_1799 stack) { return manager.method_4744(); }
}
