// Stand-in for Minecraft's Hand (not served by any registry): main hand or off hand.
package net.minecraft;

public enum class_1268 { field_5808, field_5810 }
