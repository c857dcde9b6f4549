// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModComponents
package com.flooferland.waygetter.registry;

public class ModComponents {
    public static class TattleNeedsData {
    }
}
