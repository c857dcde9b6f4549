// Stand-in for Minecraft's PlayerEntityRenderer (not served by any registry): poses the player model and runs its feature layers (held items and those mods add).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1007 extends class_897<class_742> {
    protected final class_591<class_742> field_4737;
    protected final List<class_3887<class_742, class_591<class_742>>> field_4738 = new ArrayList<>();

    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context);
        this.field_4737 = new class_591<>(class_5607.method_32110(class_591.method_32028(class_5605.field_27715, slim), 64, 64).method_32109(), slim);
        this.field_4673 = 0.5F;
        // The game's player renderer also adds armor, cape, head, elytra, stuck-arrow and other
        // layers here; this stub adds just this one.
        method_4046(new class_989<>(this, context.method_43338()));
    }

    public final boolean method_4046(class_3887<class_742, class_591<class_742>> feature) { return field_4738.add(feature); }

    @Override public class_2960 method_3931(class_742 player) { return player.method_52814().comp_1626(); }

    @Override
    public void method_3936(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        method_4215(player, yaw, tickDelta, matrices, consumers, light);
    }

    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        matrices.method_22903();
        float age = player.field_6012 + tickDelta;
        // Limb swing, limb swing amount and head yaw are fixed at zero here, where the game works
        // them out from the player's movement and head turn.
        field_4737.method_2819(player, 0, 0, age, 0, player.method_36455());
        field_4737.method_60879(matrices, consumers.getBuffer(field_4737.method_23500(method_3931(player))), light, class_4608.field_21444);
        for (class_3887<class_742, class_591<class_742>> feature : field_4738)
            feature.method_4199(matrices, consumers, light, player, 0, 0, tickDelta, age, 0, player.method_36455());
        matrices.method_22909();
        super.method_3936(player, yaw, tickDelta, matrices, consumers, light);
    }
}
