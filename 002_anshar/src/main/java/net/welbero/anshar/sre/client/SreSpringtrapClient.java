/*
 * Client entry point that sets up features for both platforms and adds the SRE-only gameplay and
 * management wiring when AnsharPlatform reports SRE. It applies role-weight and numeric config
 * synced from the server and resets both on disconnect. It hooks the SRE instinct-highlight event
 * through SreCompatibility to hide Springtrap players and to color targets for Springtrap and
 * serial-killer viewers. End-of-tick callbacks spawn trap particles, update music and speech
 * recognition, and toggle a role info screen.
 */
package net.welbero.anshar.sre.client;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.util.TrueFalseAndCustomResult;

import java.util.Map;

import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.MarkHunterService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.client.FatedShowdownMusic;
import net.welbero.anshar.client.SpringtrapClientLogic;
import net.welbero.anshar.client.WonderOfUClient;
import net.welbero.anshar.client.gui.AnsharRoleInfoScreen;
import net.welbero.anshar.client.springtrap.SpringtrapClientBgm;
import net.welbero.anshar.client.voice.SubaruSpeechRecognitionClient;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.network.RoleConfigSyncS2CPacket;
import net.welbero.anshar.network.TweakConfigSyncS2CPacket;
import net.welbero.anshar.sre.SreCompatibility;
import net.welbero.anshar.sre.SreConfigApplier;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import org.agmas.noellesroles.client.screen.RoleIntroduceScreen;

/** Client entry point for the SRE build: gameplay wiring, config sync receivers and instinct highlights. */
public final class SreSpringtrapClient implements ClientModInitializer {
    public static final int HUNTER_RED = 0xFF3B2F;
    /**
     * Counts only ticks on which the local player is Springtrap, so the particle cadence pauses
     * while the role does not match.
     */
    private static int trapParticleTick;

    @Override
    public void onInitializeClient() {
        WonderOfUClient.initialize();
        FatedShowdownMusic.initialize();
        // The sre keys, receivers and mode buttons; under wathe AnsharClient registers its own keys.
        if (AnsharPlatform.isStarRailExpress()) {
            SreGameplayClient.initialize();
            SreManagementIntegration.initialize();
        }
        SpringtrapClientBgm.initialize();
        // Weights from the server replace the client's copy. The disconnect handler below clears
        // them with an empty map.
        ClientPlayNetworking.registerGlobalReceiver(RoleConfigSyncS2CPacket.ID, (payload, context) ->
                AnsharRoleConfig.applyClientWeights(payload.weights()));
        ClientPlayNetworking.registerGlobalReceiver(TweakConfigSyncS2CPacket.ID, (payload, context) -> {
            AnsharNumericConfig.applyClientValues(payload.values());
            // Applies numeric values to SRE only when method_1576 returns null. The disconnect
            // path uses the same test.
            if (context.client().method_1576() == null) {
                SreConfigApplier.applyClientNumeric();
            }
        });
        // Clearing on disconnect keeps values synced by one server from carrying over to the next
        // world or server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            AnsharRoleConfig.applyClientWeights(Map.of());
            AnsharNumericConfig.applyClientValues(Map.of());
            if (client.method_1576() == null) {
                SreConfigApplier.applyClientNumeric();
            }
        });
        // If CommonInstinctEvents exists, it is used with ALIVE_COMMON_BEFORE_EVENT; otherwise
        // OnGetInstinctHighlight is used with ALIVE_EVENT. The owner, the field name and the inner
        // type name must stay in step.
        boolean modern = SreCompatibility.hasClass("io.wifi.starrailexpress.event.client.CommonInstinctEvents");
        String owner = modern
                ? "io.wifi.starrailexpress.event.client.CommonInstinctEvents"
                : "io.wifi.starrailexpress.event.client.OnGetInstinctHighlight";
        SreCompatibility.registerEvent(owner, modern ? "ALIVE_COMMON_BEFORE_EVENT" : "ALIVE_EVENT",
                owner + "$InnerOnGetInstinctHighlight", arguments -> {
                    // The casts rely on argument 0 being the viewer and argument 1 the target. Any
                    // other order throws ClassCastException inside the event.
                    class_746 viewer = (class_746) arguments[0];
                    class_1297 target = (class_1297) arguments[1];
                    if (target instanceof class_1657 targetPlayer) {
                        SRERole springtrapRole = TMMRoles.getRole(AnsharIds.id("springtrap"));
                        // If the Springtrap role is not registered, the hook passes and leaves the
                        // decision to other listeners.
                        if (springtrapRole == null) {
                            return TrueFalseAndCustomResult.pass();
                        }
                        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(viewer.method_37908());
                        // Order matters: a Springtrap target is hidden from every viewer,
                        // Springtrap viewers included, before any viewer check runs.
                        if (game.isRole(targetPlayer, springtrapRole)) {
                            return TrueFalseAndCustomResult.no();
                        }
                        if (game.isRole(viewer, springtrapRole)) {
                            int color = instinctColor(viewer, targetPlayer);
                            // A negative color means hide, and any other value becomes the
                            // highlight. Example: -1 gives no(), while 0xFF3B2F gives
                            // custom(0xFF3B2F).
                            return color < 0 ? TrueFalseAndCustomResult.no() : TrueFalseAndCustomResult.custom(color);
                        }
                        // Serial killers see only targets for which visibleMark holds, drawn in
                        // the fixed color 0xFFFFFF00. All other targets are hidden from them.
                        if (AnsharBridge.require().world(viewer.method_37908())
                                .isRole(viewer, AnsharRolesBridge.SERIAL_KILLER)) {
                            return MarkHunterService.visibleMark(viewer, targetPlayer)
                                    ? TrueFalseAndCustomResult.custom(0xFFFFFF00)
                                    : TrueFalseAndCustomResult.no();
                        }
                    }
                    // Non-player targets, and viewers with none of the checked roles, fall through
                    // to pass.
                    return TrueFalseAndCustomResult.pass();
                });

        // Runs the three updates in this fixed order on every tick. Each one returns early on its
        // own when it does not apply.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            updateTrapOutlines(client);
            SpringtrapClientBgm.update(client);
            updateSubaruSpeechRecognition(client);
        });

        // This key opens RoleIntroduceScreen under SRE and AnsharRoleInfoScreen under wathe, not
        // SreRoleInfoScreen. A second press closes it, and it opens only when no other screen is
        // showing.
        class_304 roleInfoBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.role_info",
                class_3675.class_307.field_1668,
                78,
                "category.anshar.info"
        ));
        // Returns early unless the key fired this tick and both a player and a world exist. The
        // instanceof test closes either screen type on either platform.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!roleInfoBind.method_1436() || client.field_1724 == null || client.field_1687 == null) {
                return;
            }

            if (client.field_1755 instanceof RoleIntroduceScreen || client.field_1755 instanceof AnsharRoleInfoScreen) {
                client.method_1507(null);
            } else if (client.field_1755 == null) {
                client.method_1507(AnsharPlatform.isStarRailExpress() ? new RoleIntroduceScreen(client.field_1724) : new AnsharRoleInfoScreen(client.field_1724));
            }
        });
    }

    /** The sre twin of AnsharClient's: recognition runs only for a living Subaru in an active round. */
    private static void updateSubaruSpeechRecognition(class_310 client) {
        // Does nothing off SRE and leaves the active flag untouched.
        if (!AnsharPlatform.isStarRailExpress()) return;
        // Recomputed on every tick, so recognition turns off on the first tick any condition
        // fails, such as the round leaving ACTIVE or the player no longer being alive in survival.
        SubaruSpeechRecognitionClient.setActive(client.field_1724 != null && client.field_1687 != null
                && AnsharBridge.require().world(client.field_1687).gameStatus() == BridgeGameStatus.ACTIVE
                && AnsharBridge.require().world(client.field_1687).isRole(client.field_1724, AnsharRolesBridge.SUBARU)
                && AnsharBridge.require().isPlayerAliveAndSurvival(client.field_1724));
    }

    /**
     * Checks run cheapest first: null checks, then the role, then the tick throttle, then escape
     * mode. The counter advances only after the role check passes.
     */
    private static void updateTrapOutlines(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        SRERole springtrapRole = TMMRoles.getRole(AnsharIds.id("springtrap"));
        if (springtrapRole == null || !SREGameWorldComponent.KEY.get(client.field_1687).isRole(client.field_1724, springtrapRole)) {
            return;
        }
        // Pre-increment makes the counter go 1, 2, …, 10, so particles run on counts 10, 20 and so
        // on. At 20 ticks per second that is twice a second.
        if (++trapParticleTick % 10 != 0) {
            return;
        }

        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(client.field_1687);
        // Trap particles are shown only while the component reports escape mode.
        if (!component.isEscapeMode()) {
            return;
        }
        for (SpringtrapWorldComponent.Trap trap : component.traps()) {
            class_2338 pos = trap.pos();
            // The threshold is 64.0 squared (4096), measured to the centre of the trap block at
            // its base height. A trap whose value is 4900 (70 blocks) is skipped, and one at 3600
            // (60 blocks) gets particles.
            if (client.field_1724.method_5649(
                    pos.method_10263() + 0.5D,
                    pos.method_10264(),
                    pos.method_10260() + 0.5D
            ) > 64.0D * 64.0D) {
                continue;
            }
            // Spawns two particles per trap, centred on the block at 0.15 and 0.1 above its base,
            // both with zero velocity.
            client.field_1687.method_8406(
                    class_2398.field_29644,
                    pos.method_10263() + 0.5D,
                    pos.method_10264() + 0.15D,
                    pos.method_10260() + 0.5D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            client.field_1687.method_8406(
                    class_2398.field_11251,
                    pos.method_10263() + 0.5D,
                    pos.method_10264() + 0.1D,
                    pos.method_10260() + 0.5D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * The instinct hook reads any value below zero as hidden.
     */
    private static int instinctColor(class_746 viewer, class_1657 target) {
        return SpringtrapClientLogic.wallhackColor(viewer, target);
    }
}
