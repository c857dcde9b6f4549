// Stand-in for Minecraft's LoreComponent (not served by any registry): the lore lines shown under an item's name.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
    public class_9290 { comp_2400 = List.copyOf(comp_2400); }
}
