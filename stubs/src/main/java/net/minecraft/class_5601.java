// Stand-in for Minecraft's EntityModelLayer (not served by any registry): names one model layer (id plus layer name).
package net.minecraft;

public record class_5601(class_2960 comp_2508, String comp_2509) {

    @Override public String toString() { return comp_2508 + "#" + comp_2509; }
}
