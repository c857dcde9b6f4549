// Stand-in for waygetter's ModBlocks (not served by any registry): waygetter blocks with their block items.
package com.flooferland.waygetter.registry;

import net.minecraft.class_1792;
import net.minecraft.class_2248;

import com.flooferland.waygetter.blocks.ChargerBlock;

public enum ModBlocks {
    Brush(new class_2248()),
    Charger(new ChargerBlock());

    private final class_2248 block;
    private final class_1792 item = new class_1792(new class_1792.class_1793());

    ModBlocks(class_2248 block) { this.block = block; }
    public class_2248 getBlock() { return block; }
    public class_1792 getItem() { return item; }
}
