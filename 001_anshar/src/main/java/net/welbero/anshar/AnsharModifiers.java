/*
 * Registers two HarpyModLoader modifiers, mechanic and devotee, in static field initializers.
 * Calling the empty init() triggers class initialization, which runs both registrations once.
 */
package net.welbero.anshar;

import java.util.ArrayList;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_124;

import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.Modifier;

public final class AnsharModifiers {
    public static final Modifier MECHANIC = HMLModifiers.registerModifier(new Modifier(
            AnsharIds.id("mechanic"), class_124.field_1065.method_532(),
            new ArrayList<>(), new ArrayList<>(), false, false));
    public static final Modifier DEVOTEE = HMLModifiers.registerModifier(new Modifier(
            AnsharIds.id("devotee"), class_124.field_1076.method_532(),
            new ArrayList<>(), new ArrayList<>(), false, false));

    private AnsharModifiers() {}

    public static void init() {}
}
