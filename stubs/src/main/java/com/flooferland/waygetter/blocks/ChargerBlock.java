// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.blocks.ChargerBlock
package com.flooferland.waygetter.blocks;

public class ChargerBlock {
}
