// Stand-in for Minecraft's StatusEffectCategory (not served by any registry): beneficial, harmful or neutral.
package net.minecraft;

public enum class_4081 {
    /** BENEFICIAL */ field_18271,
    /** HARMFUL */ field_18272,
    /** NEUTRAL */ field_18273
}
