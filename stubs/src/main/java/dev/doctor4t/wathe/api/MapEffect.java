// Stand-in for wathe's MapEffect (not served by any registry): a named visual map setting chosen when a round starts.
package dev.doctor4t.wathe.api;

import net.minecraft.class_2960;

public class MapEffect {
    public final class_2960 identifier;

    public MapEffect(class_2960 identifier) { this.identifier = identifier; }
}
