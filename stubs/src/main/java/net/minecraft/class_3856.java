// Stand-in for Minecraft's FlyingItemEntity (not served by any registry): an entity drawn as the item stack it carries.
package net.minecraft;

public interface class_3856 {
    /** getStack */
    class_1799 method_7495();
}
