/*
 * Spawns particles for abilities and keeps no state. privateRelease picks a colour by role and
 * passes it to privateSeal, which draws a small ring through the player's world. impact draws a
 * larger ring via ring and adds a burst of a second particle type. dust turns a packed 0xRRGGBB
 * colour into the colour vector the particle takes.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.joml.Vector3f;

/**
 * 技能特效层：独立于控制逻辑，只负责粒子与环形提示。
 */
public final class AbilityVisuals {
    private AbilityVisuals() {
    }

    private static class_2390 dust(int color, float scale) {
        // Splits a 24-bit colour into channels scaled to 0..1. For example, 0xB94149 gives
        // 185/255≈0.725, 65/255≈0.255 and 73/255≈0.286. Bits above the low 24 are ignored.
        return new class_2390(new Vector3f(((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f), scale);
    }

    public static void privateRelease(class_3222 player) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        // Roles are tested in this order and the first match wins; any role not listed gets
        // 0xB59BD2.
        int color = game.isRole(player, AnsharRolesBridge.SUKUNA) ? 0xB94149
                : game.isRole(player, AnsharRolesBridge.GOJO) ? 0x69BDF2
                : game.isRole(player, AnsharRolesBridge.REM) ? 0x72D4CE
                : game.isRole(player, AnsharRolesBridge.REGULUS) ? 0xE8D29A
                : game.isRole(player, AnsharRolesBridge.SPRINGTRAP) ? 0x9E8CBC
                : 0xB59BD2;
        privateSeal(player, player.method_19538().method_1031(0.0, 0.2, 0.0), color);
    }

    public static void privateSeal(class_3222 server, class_243 center, int color) {
        class_2390 particle = dust(color, 0.7F);
        // Twelve points spaced π/6 apart close one circle of radius 0.55, and index % 3 raises
        // them by 0, 0.03 or 0.06 so the ring ripples slightly.
        for (int index = 0; index < 12; index++) {
            double angle = Math.PI * index / 6.0;
            server.method_51469().method_14166(server, particle, false,
                    center.field_1352 + Math.cos(angle) * 0.55,
                    center.field_1351 + 0.03 * (index % 3),
                    center.field_1350 + Math.sin(angle) * 0.55,
                    1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    public static void impact(class_3218 world, class_243 position, boolean crimson) {
        ring(world, position.method_1031(0.0, 0.7, 0.0), crimson ? 0xC64356 : 0x66BEF1, 0.85, 16);
        world.method_14199(crimson ? class_2398.field_22248 : class_2398.field_29644,
                position.field_1352, position.field_1351 + 1.0, position.field_1350, 8, 0.18, 0.45, 0.18, 0.025);
    }

    public static void ring(class_3218 world, class_243 center, int color, double radius, int count) {
        class_2390 particle = dust(color, 0.85F);
        // The count is clamped to 4..24 (30 becomes 24, 0 becomes 4), so the angle step 2π/clamped
        // never divides by zero.
        int clamped = Math.max(4, Math.min(24, count));
        for (int index = 0; index < clamped; index++) {
            double angle = Math.PI * 2.0 * index / clamped;
            world.method_14199(particle,
                    center.field_1352 + Math.cos(angle) * radius,
                    center.field_1351,
                    center.field_1350 + Math.sin(angle) * radius,
                    1, 0.01, 0.01, 0.01, 0);
        }
    }
}
