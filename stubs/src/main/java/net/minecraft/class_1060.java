// Stand-in for Minecraft's TextureManager (not served by any registry): the set of texture ids that were asked for; nothing is uploaded.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_1060 {
    private final Set<class_2960> bound = new LinkedHashSet<>();

    public void method_22813(class_2960 id) { bound.add(id); }
    public Set<class_2960> bound() { return Set.copyOf(bound); }
}
