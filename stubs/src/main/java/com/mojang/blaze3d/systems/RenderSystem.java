// Stand-in for blaze3d's RenderSystem (not served by any registry): remembers the GL switches set; there is no GL context.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean depthTest;

    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static boolean isDepthTestEnabled() { return depthTest; }
}
