// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModItems
package com.flooferland.waygetter.registry;

public class ModItems {
    public static class Flashlight {
    }
    public static class Tattletail {
    }
}
