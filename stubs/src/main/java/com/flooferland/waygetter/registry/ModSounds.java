// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModSounds
package com.flooferland.waygetter.registry;

public class ModSounds {
    public static class TattleBarkGiveMeATreat {
    }
}
