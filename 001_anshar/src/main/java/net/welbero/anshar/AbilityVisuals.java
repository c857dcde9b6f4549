/*
 * Sends ability visual effects from the server. Each call tries PhotonVisuals first. For releases,
 * if Photon does not handle it, an AbilityFxS2CPacket goes to players whose client can receive it.
 * initialize() must run before any send, because it registers the packet's payload type and the
 * effect types. Most methods return early when WatheExtendedCompat.suppressAbilityEffects() is
 * true, but privateMarker and warningRing do not check it.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.network.AbilityFxS2CPacket;
import net.welbero.anshar.visual.AbilityFxTypes;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.welbero.anshar.visual.RoleFxProfile;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 能力视觉效果的注册与 FX 包收发。
 */
public final class AbilityVisuals {
    /**
     * The first initialize() call sets this flag, so later calls do nothing and the payload type
     * is registered only once.
     */
    private static boolean initialized;

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        AbilityFxTypes.initialize();
        PhotonVisuals.initialize();
        PayloadTypeRegistry.playS2C().register(AbilityFxS2CPacket.ID, AbilityFxS2CPacket.CODEC);
    }

    private AbilityVisuals() {
    }

    /**
     * The fallback packet goes only to the actor. Its color and shape come from the RoleFxProfile
     * for the path of the actor's role id, so an actor with no role gets no effect when Photon did
     * not handle it.
     */
    public static void privateRelease(class_3222 actor) {
        if (WatheExtendedCompat.suppressAbilityEffects()) return;
        if (PhotonVisuals.cast(actor)) return;
        BridgeRole role = AnsharBridge.require().world(actor.method_37908()).getRole(actor);
        if (role == null) {
            return;
        }
        RoleFxProfile profile = RoleFxProfile.of(role.id().method_12832());
        AbilityFxS2CPacket packet = new AbilityFxS2CPacket(actor.method_5667(), actor.method_19538(), actor.method_36454(), profile.color(), profile.shape());
        // canSend is false when the client has no receiver for this payload, and then nothing is
        // sent.
        if (ServerPlayNetworking.canSend(actor, packet.method_56479())) {
            ServerPlayNetworking.send(actor, packet);
        }
    }

    public static void privateSeal(class_3222 viewer, class_243 center, int color) {
        if (WatheExtendedCompat.suppressAbilityEffects()) return;
        PhotonVisuals.privateEffect(viewer, center, "generic", color, 13,
                FxPhase.HIT, 24, 0.7F);
    }

    public static void privateMarker(class_3222 viewer, class_243 center, int color) {
        PhotonVisuals.privateEffect(viewer, center, "generic", color, 0,
                FxPhase.MARKER, 16, 0.55F);
    }

    public static void publicRelease(class_3222 actor, class_243 center, int color, int shape) {
        if (WatheExtendedCompat.suppressAbilityEffects()) return;
        if (!JackOBonnieService.visible(actor)) return;
        // One packet is built and shared by all viewers.
        AbilityFxS2CPacket packet = new AbilityFxS2CPacket(actor.method_5667(), center, actor.method_36454(), color, shape);
        // A viewer is skipped when its method_5707 value to center exceeds 32.0 * 32.0 = 1024, or
        // when PhotonVisuals.release has already drawn the effect for them.
        for (class_3222 viewer : actor.method_51469().method_18456()) {
            if (viewer.method_5707(center) > 32.0 * 32.0) continue;
            if (PhotonVisuals.release(actor, viewer, center, color, shape)) continue;
            // 未由 Photon 处理的观察者降级到原版包
            if (viewer.method_5707(center) <= 32.0 * 32.0 && ServerPlayNetworking.canSend(viewer, packet.method_56479())) {
                ServerPlayNetworking.send(viewer, packet);
            }
        }
    }

    public static void impact(class_3218 world, class_243 position, boolean crimson) {
        if (WatheExtendedCompat.suppressAbilityEffects()) return;
        PhotonVisuals.effect(world, position, crimson ? "sukuna" : "gojo", crimson ? 0x991111 : 0xCCE8FF,
                crimson ? 9 : 1, FxPhase.HIT,
                24, 0.85F);
    }

    /**
     * radius is capped at 24 before it becomes the size argument, so radius 30 gives 24.0F and
     * radius 10 gives 10.0F.
     */
    public static void ring(class_3218 world, class_243 center, int color, double radius, int points) {
        if (WatheExtendedCompat.suppressAbilityEffects()) return;
        PhotonVisuals.effect(world, center, "generic", color, 0,
                FxPhase.HIT, 20, (float) Math.min(24.0, radius));
    }

    public static void warningRing(class_3218 world, class_243 center, int color, double radius, int points) {
        PhotonVisuals.effect(world, center, "generic", color, 11, FxPhase.MARKER,
                12, (float) Math.min(24.0, radius));
    }
}
