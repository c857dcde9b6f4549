// Stand-in for Minecraft's Inventory (not served by any registry): numbered item-stack slots.
package net.minecraft;

public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);
    /** removeStack(slot): takes the whole stack out */
    class_1799 method_5441(int slot);
    void method_5431();
    /** clear */
    default void method_5448() { for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037); }
}
