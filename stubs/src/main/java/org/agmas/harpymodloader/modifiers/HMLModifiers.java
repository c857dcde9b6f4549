// Stand-in for harpymodloader's HMLModifiers (not served by any registry): the ordered modifier registry.
package org.agmas.harpymodloader.modifiers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public class HMLModifiers {
    public static final List<Modifier> MODIFIERS = new ArrayList<>();

    /** Adds the modifier; a second one with an id already registered is rejected. */
    public static <T extends Modifier> T registerModifier(T modifier) {
        for (Modifier m : MODIFIERS)
            if (m.identifier().equals(modifier.identifier()))
                throw new IllegalArgumentException("Modifier " + modifier.identifier() + " is already registered");
        MODIFIERS.add(modifier);
        return modifier;
    }

    /** The StarRailExpress modifier registered under {@code id}, or null. */
    public static SREModifier getModifier(class_2960 id) {
        for (Modifier m : MODIFIERS) if (m instanceof SREModifier sre && m.identifier().equals(id)) return sre;
        return null;
    }
}
