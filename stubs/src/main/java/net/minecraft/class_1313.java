// Stand-in for Minecraft's MovementType (not served by any registry): who caused a move.
package net.minecraft;

public enum class_1313 { field_6308, field_6305, field_6306, field_6309, field_6307 }
