// Stand-in for Minecraft's TextureManager (not served by any registry): textures live on the GPU, and there is none, so it holds nothing.
package net.minecraft;

public class class_1060 {
}
