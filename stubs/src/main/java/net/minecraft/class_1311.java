// Stand-in for Minecraft's SpawnGroup (not served by any registry): the spawn category of an entity type.
package net.minecraft;

public enum class_1311 { field_6302, field_6294, field_6303, field_6300, field_17715 }
