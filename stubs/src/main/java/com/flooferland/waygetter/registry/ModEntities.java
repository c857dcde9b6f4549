// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModEntities
package com.flooferland.waygetter.registry;

public class ModEntities {
    public static class Mama {
    }
    public static class Tattletail {
    }
}
