// Stand-in for Minecraft's PlayerSkinDrawer (not served by any registry): draws a player's face, recorded in the DrawContext.
package net.minecraft;

public class class_7532 {
    public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
        context.method_25290(texture, x, y, 8f, 8f, size, size, 64, 64);
    }
}
