// Stand-in for Minecraft's LightType (not served by any registry): sky or block light.
package net.minecraft;

public enum class_1944 { field_9284, field_9282 }
