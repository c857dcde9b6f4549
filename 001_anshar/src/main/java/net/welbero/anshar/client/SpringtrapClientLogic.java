/*
 * Holds the client-side Springtrap rules: a colour highlight for players near the viewer and
 * periodic marker effects at traps. wallhackColor returns -1 for no highlight and HUNTER_RED
 * otherwise, and instinctColor simply delegates to it. updateTrapOutlines uses a static counter,
 * so it assumes one regular caller, such as a per-tick hook.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.cca.GameWorldComponent;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.ScavengerService;
import net.welbero.anshar.client.presentation.PhotonFxClient;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.visual.FxPhase;

/** Client-side Springtrap visibility rules. */
public final class SpringtrapClientLogic {
    public static final int HUNTER_RED = 0xFF3B2F;

    /**
     * Advanced only after the world, player and Springtrap checks pass, so the tenth-call rhythm
     * counts only qualifying calls.
     */
    private static int trapParticleTick = 0;

    private SpringtrapClientLogic() {}

    public static int instinctColor(net.minecraft.class_746 viewer, net.minecraft.class_1657 target) {
        return wallhackColor(viewer, target);
    }

    public static int wallhackColor(net.minecraft.class_746 viewer, net.minecraft.class_1657 target) {
        // -1 is the no-highlight result, also used for the viewer itself and for players that
        // ScavengerService hides.
        if (viewer == null || target == null || viewer == target || ScavengerService.hidden(target)) return -1;
        // The configured range is rounded to an int. For example, 7.6 becomes 8 and 7.4 becomes 7.
        int range = (int) Math.round(AnsharNumericConfig.clientValueOf("springtrap_detect_range"));
        double dx = target.method_23317() - viewer.method_23317();
        double dz = target.method_23321() - viewer.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Range is measured on the horizontal plane only; height is checked separately below.
        if (horizontal > range) return -1;

        double dy = target.method_23318() - viewer.method_23318();
        // Players more than 4 blocks above or below are not highlighted, whatever their horizontal
        // distance.
        if (Math.abs(dy) > 4.0D) return -1;

        return HUNTER_RED;
    }

    public static boolean isPlayerSpringtrap(net.minecraft.class_1657 player) {
        if (player == null) return false;
        GameWorldComponent gameWorld =
                GameWorldComponent.KEY.get(player.method_37908());
        return gameWorld.isRole(player, WelberoRoles.Springtrap);
    }

    /**
     * Every tenth call, shows marker effects at nearby traps for the Springtrap player while escape mode is on.
     */
    public static void updateTrapOutlines(net.minecraft.class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (!isPlayerSpringtrap(client.field_1724)) return;

        // Pre-increment means the effect first fires on the 10th qualifying call, then on the
        // 20th, and so on.
        if (++trapParticleTick % 10 != 0) return;

        SpringtrapWorldComponent st = SpringtrapWorldComponent.KEY.get(client.field_1687);
        if (!st.isEscapeMode()) {
            return;
        }

        for (SpringtrapWorldComponent.Trap trap : st.traps()) {
            net.minecraft.class_2338 pos = trap.pos();
            // Distance is measured to the trap block's horizontal centre at its base, and traps
            // beyond the 4096 limit are skipped.
            if (client.field_1724.method_5649(pos.method_10263() + 0.5, pos.method_10264(),
                    pos.method_10260() + 0.5) > 4096) continue;
            PhotonFxClient.local(null, net.minecraft.class_243.method_24953(pos), "springtrap", FxPhase.MARKER, 5,
                    12, 0.35f);
        }
    }
}
