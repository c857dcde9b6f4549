// Stand-in for wathe's GunShootPayload (not served by any registry): a client's gun shot at an entity id, and its server receiver.
package dev.doctor4t.wathe.util;

import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.tag.WatheItemTags;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GunShootPayload(int target) implements class_8710 {
    public static final class_8710.class_9154<GunShootPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("wathe", "gun_shoot"));
    public static final class_9139<class_9129, GunShootPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10804(payload.target), buffer -> new GunShootPayload(buffer.method_10816()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /** Server side of a shot: a player holding a gun kills the player it hit. */
    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<GunShootPayload> {
        @Override
        public void receive(GunShootPayload payload, ServerPlayNetworking.Context context) {
            class_3222 shooter = context.player();
            class_1799 gun = shooter.method_5998(class_1268.field_5808);
            if (!gun.method_31573(WatheItemTags.GUNS) || shooter.method_7357().method_7904(gun.method_7909())) return;
            class_1297 target = shooter.method_51469().method_8469(payload.target());
            if (target instanceof class_1657 victim && GameFunctions.isPlayerAliveAndSurvival(victim))
                GameFunctions.killPlayer(victim, true, shooter, GameConstants.DeathReasons.GUN);
            Integer cooldown = GameConstants.ITEM_COOLDOWNS.get(gun.method_7909());
            if (cooldown != null) shooter.method_7357().method_7906(gun.method_7909(), cooldown);
        }
    }
}
