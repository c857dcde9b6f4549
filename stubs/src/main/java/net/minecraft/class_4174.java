// Stand-in for Minecraft's FoodComponent (not served by any registry): what eating an item gives.
package net.minecraft;

/** comp_2491 = nutrition, comp_2492 = saturation, comp_2493 = canAlwaysEat, comp_2494 = eatSeconds */
public record class_4174(int comp_2491, float comp_2492, boolean comp_2493, float comp_2494) {
    public class_4174(int nutrition, float saturation) { this(nutrition, saturation, false, 1.6F); }
}
