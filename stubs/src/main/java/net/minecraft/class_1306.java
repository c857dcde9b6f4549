// Stand-in for Minecraft's Arm (not served by any registry): left or right arm.
package net.minecraft;

public enum class_1306 {
    field_6182, field_6183;

    /** getOpposite */
    public class_1306 method_5928() { return this == field_6182 ? field_6183 : field_6182; }
}
