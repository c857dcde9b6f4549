// Stand-in skeleton (generated; to be filled): com.mojang.blaze3d.systems.RenderSystem
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
