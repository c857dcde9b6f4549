// Stand-in for Minecraft's EntityModelLayer (not served by any registry): names one model layer (id plus layer name).
package net.minecraft;

public record class_5601(class_2960 comp_2508, String comp_2509) {
    public class_2960 method_35743() { return comp_2508; }
    public String method_35744() { return comp_2509; }

    @Override public String toString() { return comp_2508 + "#" + comp_2509; }
}
