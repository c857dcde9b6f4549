// Stand-in for Minecraft's DiffuseLighting (not served by any registry): remembers which GUI lighting is set.
package net.minecraft;

public class class_308 {
    public static volatile String current = "none";

    public static void method_24211() { current = "gui_flat_items"; }

}
