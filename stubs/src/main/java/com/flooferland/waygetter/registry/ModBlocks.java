// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModBlocks
package com.flooferland.waygetter.registry;

public class ModBlocks {
    public static class Brush {
    }
}
