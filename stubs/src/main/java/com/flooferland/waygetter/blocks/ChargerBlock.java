// Stand-in for waygetter's ChargerBlock (not served by any registry): the block a Tattletail charges on.
package com.flooferland.waygetter.blocks;

import net.minecraft.class_2248;

public class ChargerBlock extends class_2248 {
}
