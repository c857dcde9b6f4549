/*
 * Client initializer for the mod's roles. It registers key binds, renderers, a tooltip hook and an
 * item property, and then does its work in one end-of-tick handler. On each tick that handler
 * switches Subaru speech recognition on or off, handles the Jujutsu and Regulus keys, and then
 * consumes the flag set by queueAbilityPress. A queued press is sent as the packet that fits the
 * local player's role. Under StarRailExpress nothing is registered, so the static binds stay null
 * and both key handlers return at once.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.Anshar;
import net.welbero.anshar.client.gui.KiraAbilityWheelScreen;
import net.welbero.anshar.client.renderer.AirdropEntityRenderer;
import net.welbero.anshar.client.renderer.model.AirdropEntityModel;
import net.welbero.anshar.client.voice.SubaruSpeechRecognitionClient;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.network.AbilityC2SPacket;
import net.welbero.anshar.network.GhoulEatC2SPacket;
import net.welbero.anshar.network.JujutsuAbilityC2SPacket;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.welbero.anshar.network.RegulusContractC2SPacket;
import net.welbero.anshar.network.RegulusStasisC2SPacket;
import net.welbero.anshar.network.RemGuardC2SPacket;
import net.welbero.anshar.network.Scp049C2SPacket;
import net.welbero.anshar.network.SubaruConfideC2SPacket;
import net.welbero.anshar.network.WandererC2SPacket;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5272;
import net.minecraft.class_5601;
import net.minecraft.class_634;
import net.minecraft.class_953;

import org.agmas.noellesroles.client.NoellesrolesClient;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AnsharClient implements ClientModInitializer {

    /**
     * Paired with AirdropEntityModel's textured model data by the layer registration in
     * onInitializeClient.
     */
    public static final class_5601 AIRDROP_MODEL_LAYER =
            new class_5601(Anshar.id("airdrop"), "main");

    /**
     * Set from outside the tick by queueAbilityPress and cleared by the tick handler before any
     * other check. One press therefore gives at most one dispatch, so a press that comes in while
     * no player exists is dropped and not replayed later.
     */
    private static boolean abilityPressQueued = false;

    public static void queueAbilityPress() { abilityPressQueued = true; }
    /**
     * Static so the tick handlers can read them. They stay null until registration, which is why
     * each handler checks for null first.
     */
    public static class_304 regulusContractBind;
    public static class_304 regulusStasisBind;
    public static class_304 jujutsuPrimaryBind;
    public static class_304 jujutsuSecondaryBind;
    public static class_304 jujutsuDomainBind;

    @Override
    public void onInitializeClient() {
        // The wathe roles' client; under StarRailExpress vanilla Anshar is disabled, as in AnsharEntry,
        // and SreSpringtrapClient registers the sre keys (Fabric refuses a key id registered twice).
        if (AnsharPlatform.isStarRailExpress()) return;
        // 71, 72 and 74 are the GLFW key codes for G, H and J. The Jujutsu and Regulus defaults
        // share G and H. The key map keeps one bind per key, so for Gojo and Sukuna the Jujutsu
        // handler also reads a Regulus bind that shares its key.
        jujutsuPrimaryBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.jujutsu_primary",
                class_3675.class_307.field_1668,
                71,
                "category.anshar.jujutsu"));
        jujutsuSecondaryBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.jujutsu_secondary",
                class_3675.class_307.field_1668,
                72,
                "category.anshar.jujutsu"));
        jujutsuDomainBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.jujutsu_domain",
                class_3675.class_307.field_1668,
                74,
                "category.anshar.jujutsu"));
        regulusContractBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.regulus_contract",
                class_3675.class_307.field_1668,
                71,
                "category.anshar.regulus"));
        regulusStasisBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.regulus_stasis",
                class_3675.class_307.field_1668,
                72,
                "category.anshar.regulus"));
        WonderOfUClient.initialize();
        SubaruWinMusic.initialize();
        FatedShowdownMusic.initialize();
        ProjectJjkClientBridge.initialize();
        // The markers read wathe's mood tasks; under StarRailExpress vanilla Anshar is disabled.
        if (!AnsharPlatform.isStarRailExpress()) TaskLocationMarkers.initialize();
        // The bundled model is prepared once here at startup. After that, the tick handler only
        // toggles recognition with setActive.
        SubaruSpeechRecognitionClient.prepareBundledModel();

        EntityRendererRegistry.register(AnEntities.HOMEMADE_BOMB, class_953::new);
        EntityRendererRegistry.register(AnEntities.AIRDROP, AirdropEntityRenderer::new);
        EntityModelLayerRegistry.registerModelLayer(
                AIRDROP_MODEL_LAYER,
                AirdropEntityModel::getTexturedModelData);
        // Recognition is switched off at disconnect itself, without waiting for a tick with no
        // player.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (class_634 handler, class_310 client) ->
                        SubaruSpeechRecognitionClient.setActive(false));
        // Shutdown at client stop is separate from the per-tick setActive toggling.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client ->
                SubaruSpeechRecognitionClient.shutdown());

        // 每 tick 客户端检测能力按键，可靠地仅在 tick 线程触发
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // These three run on every tick, whether or not an ability press is queued.
            updateSubaruSpeechRecognition(client);
            handleJujutsuKeys(client);
            handleRegulusKeys(client);
            if (!abilityPressQueued) return;
            // The flag is cleared before the player and bind checks, so a press that fails them is
            // lost and does not carry over.
            abilityPressQueued = false;
            if (client.field_1724 == null) return;
            if (NoellesrolesClient.abilityBind == null) return;

            // While slipping or frozen the press is dropped without a tip.
            if (WonderOfUClient.isSlipping() || RegulusClientRules.isFrozen(client)) {
                return;
            }

            GameWorldComponent gameWorld =
                    GameWorldComponent.KEY.get(client.field_1724.method_37908());
            // Several flags may be computed, but the else-if chain below picks the first true one,
            // so the chain order decides the packet.
            boolean isLawliet = gameWorld.isRole(client.field_1724, WelberoRoles.Lawliet);
            boolean isScp049 = gameWorld.isRole(client.field_1724, WelberoRoles.Scp049);
            boolean isBombAgent = gameWorld.isRole(client.field_1724, WelberoRoles.BombAgent);
            boolean isGhoul = gameWorld.isRole(client.field_1724, WelberoRoles.Ghoul);
            boolean isShenYing = gameWorld.isRole(client.field_1724, WelberoRoles.ShenYing);
            boolean isPresident = gameWorld.isRole(client.field_1724, WelberoRoles.President);
            boolean isWonderOfU = gameWorld.isRole(client.field_1724, WelberoRoles.WonderOfU);
            boolean isSubaru = gameWorld.isRole(client.field_1724, WelberoRoles.Subaru);
            boolean isRem = gameWorld.isRole(client.field_1724, WelberoRoles.Rem);
            boolean isKira = gameWorld.isRole(client.field_1724, WelberoRoles.Kira);
            Role role = gameWorld.getRole(client.field_1724);
            // The mod's other roles send the shared ability payload; roles of other mods ignore the
            // press silently and are not logged.
            boolean isOtherAnshar = role != null && role.identifier().method_12836().equals(Anshar.MOD_ID);
            // Players with no role, or with another mod's role, return here before the log line.
            if (!(isLawliet || isScp049 || isBombAgent || isGhoul || isShenYing || isPresident
                    || isWonderOfU || isSubaru || isRem || isKira || isOtherAnshar)) return;

            Anshar.LOGGER.info("Captured active-ability input for {} while the round is {}",
                    gameWorld.getRole(client.field_1724).identifier(), gameWorld.getGameStatus());

            // Every role that gets past this check needs an ACTIVE round and a living survival
            // player. Otherwise it gets the generic unavailable tip.
            if (gameWorld.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                    || !GameFunctions.isPlayerAliveAndSurvival(client.field_1724)) {
                client.field_1724.method_7353(
                        class_2561.method_43471("tip.anshar.ability_unavailable"), true);
                return;
            }

            if (isLawliet) {
                // Lawliet's press sends action 0 with no target.
                ClientPlayNetworking.send(new LawlietC2SPacket(0, LawlietC2SPacket.NO_TARGET));
            } else if (isScp049) {
                // SCP-049 searches up to 8.0 blocks for a target, while Subaru and Rem use 4.0.
                // With no player in range, a tip is shown and no packet is sent.
                class_1657 target = Scp049ClientTargeting.findPlayer(client.field_1724, 8.0);
                if (target != null) {
                    ClientPlayNetworking.send(new Scp049C2SPacket(target.method_5667()));
                } else {
                    client.field_1724.method_7353(
                            class_2561.method_43471("tip.scp_049.no_target"), true);
                }
            } else if (isBombAgent) {
                ClientPlayNetworking.send(new AbilityC2SPacket());
            } else if (isGhoul) {
                // A Ghoul with no target body sends nothing and sees no tip.
                if (NoellesrolesClient.targetBody == null) return;
                ClientPlayNetworking.send(new GhoulEatC2SPacket(NoellesrolesClient.targetBody.method_5667()));
            } else if (isShenYing) {
                ClientPlayNetworking.send(new AbilityC2SPacket());
            } else if (isPresident) {
                PresidentComponent president =
                        PresidentComponent.KEY.get(client.field_1724);
                // With two or more bodies the President uses the shared ability. With fewer, for
                // example one, it eats the target body like the Ghoul, or does nothing if no body
                // is targeted.
                if (president.bodies >= 2) {
                    ClientPlayNetworking.send(new AbilityC2SPacket());
                } else {
                    if (NoellesrolesClient.targetBody == null) return;
                    ClientPlayNetworking.send(new GhoulEatC2SPacket(
                            NoellesrolesClient.targetBody.method_5667()));
                }
            } else if (isWonderOfU) {
                ClientPlayNetworking.send(new AbilityC2SPacket());
            } else if (isSubaru) {
                class_1657 target = SubaruClientTargeting.findPlayer(client.field_1724, 4.0);
                if (target != null) {
                    ClientPlayNetworking.send(new SubaruConfideC2SPacket(target.method_5667()));
                } else {
                    client.field_1724.method_7353(
                            class_2561.method_43471("tip.subaru.no_target"), true);
                }
            } else if (isRem) {
                class_1657 target = SubaruClientTargeting.findPlayer(client.field_1724, 4.0);
                if (target != null) {
                    ClientPlayNetworking.send(new RemGuardC2SPacket(target.method_5667()));
                } else {
                    client.field_1724.method_7353(
                            class_2561.method_43471("tip.rem.no_target"), true);
                }
            } else if (isKira) {
                // Kira sends no packet here; the press opens the ability wheel screen instead.
                client.method_1507(new KiraAbilityWheelScreen());
            } else if (gameWorld.isRole(client.field_1724, WelberoRoles.Wanderer) && NoellesrolesClient.targetBody != null) {
                // A Wanderer at a body reports seeing it, as the Ghoul's press eats it; elsewhere
                // the press is its shared ability below.
                ClientPlayNetworking.send(new WandererC2SPacket(NoellesrolesClient.targetBody.method_5667()));
            } else {
                // Roles counted only through isOtherAnshar, and Wanderers with no body targeted,
                // land here.
                ClientPlayNetworking.send(new AbilityC2SPacket());
            }
        });

        // tooltip 视觉效果
        NoellesrolesClient client = new NoellesrolesClient();
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, list) -> {
            client.tooltipHelper(AnItems.HOMEMADE_BOMB, stack, list);
            client.tooltipHelper(AnItems.MAGICIAN_STICK, stack, list);
            // The spear tooltip is added only when the stack's "spear" NBT flag is true.
            if (Anshar.getNbt(stack).method_10577("spear")) {
                client.tooltipHelper(class_1802.field_8547, stack, list);
            }
            client.tooltipHelper(AnItems.MILITARY_SUPPLIES, stack, list);
        });

        // Registers a per-stack float property "anshar:spear" on the same item whose tooltip is
        // added above. It reads 1 when the stack's "spear" flag is set and 0 otherwise.
        class_5272.method_27879(
                class_1802.field_8547,
                class_2960.method_60655("anshar", "spear"),
                (itemStack, clientWorld, livingEntity, i) ->
                        Anshar.getNbt(itemStack).method_10577("spear") ? 1f : 0f);
    }

    private static void handleRegulusKeys(class_310 client) {
        if (regulusContractBind == null || regulusStasisBind == null) return;
        boolean contractPressed = regulusContractBind.method_1436();
        boolean stasisPressed = regulusStasisBind.method_1436();
        // Both presses are read before the player and role checks.
        if (!contractPressed && !stasisPressed) return;
        if (client.field_1724 == null || client.field_1687 == null) return;
        GameWorldComponent game = GameWorldComponent.KEY.get(client.field_1687);
        // The Gojo and Sukuna case for these shared keys is handled in handleJujutsuKeys, which
        // runs earlier in the same tick.
        if (!game.isRole(client.field_1724, WelberoRoles.Regulus)) return;

        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !GameFunctions.isPlayerAliveAndSurvival(client.field_1724)) {
            client.field_1724.method_7353(
                    class_2561.method_43471("tip.anshar.ability_unavailable"), true);
            return;
        }

        // Contract and stasis can both fire in one tick. The contract target is searched within
        // the player's own method_55755 value, not a fixed 4.0 as for Subaru.
        if (contractPressed) {
            class_1657 target = SubaruClientTargeting.findPlayer(
                    client.field_1724, client.field_1724.method_55755());
            if (target == null) {
                client.field_1724.method_7353(
                        class_2561.method_43471("tip.regulus.no_target"), true);
            } else {
                ClientPlayNetworking.send(new RegulusContractC2SPacket(target.method_5667()));
            }
        }
        if (stasisPressed) {
            RegulusComponent comp = RegulusComponent.KEY.get(client.field_1724);
            // The client checks Lion's Heart itself. Without it, a tip is shown and no stasis
            // packet is sent.
            if (!comp.isLionsHeartActive()) {
                client.field_1724.method_7353(
                        class_2561.method_43471("tip.regulus.stasis_requires_contract"), true);
            } else {
                ClientPlayNetworking.send(new RegulusStasisC2SPacket());
            }
        }
    }

    private static void handleJujutsuKeys(class_310 client) {
        if (jujutsuPrimaryBind == null || jujutsuSecondaryBind == null
                || jujutsuDomainBind == null) return;
        boolean primaryPressed = jujutsuPrimaryBind.method_1436();
        boolean secondaryPressed = jujutsuSecondaryBind.method_1436();
        boolean domainPressed = jujutsuDomainBind.method_1436();
        // The merge happens only for Gojo or Sukuna, and only when the Jujutsu bind shares its key
        // with the matching Regulus bind. With the defaults, G and H pair up, so Gojo pressing G
        // counts as primary.
        if (client.field_1724 != null && client.field_1687 != null
                && (GameWorldComponent.KEY.get(client.field_1687).isRole(client.field_1724, WelberoRoles.Gojo)
                || GameWorldComponent.KEY.get(client.field_1687).isRole(client.field_1724, WelberoRoles.Sukuna))) {
            // A key shared with a Regulus bind reaches only that bind, so its presses count here.
            primaryPressed |= jujutsuPrimaryBind.method_1435(regulusContractBind)
                    && regulusContractBind.method_1436();
            secondaryPressed |= jujutsuSecondaryBind.method_1435(regulusStasisBind)
                    && regulusStasisBind.method_1436();
        }
        if (!primaryPressed && !secondaryPressed && !domainPressed) return;
        // This check is needed because the merge block above is skipped when the player or world
        // is missing, but a plain Jujutsu press can still reach this point.
        if (client.field_1724 == null || client.field_1687 == null) return;

        GameWorldComponent game = GameWorldComponent.KEY.get(client.field_1687);
        boolean jujutsuRole = game.isRole(client.field_1724, WelberoRoles.Gojo)
                || game.isRole(client.field_1724, WelberoRoles.Sukuna);
        if (!jujutsuRole) return;

        FatedShowdownWorldComponent duel =
                FatedShowdownWorldComponent.KEY.get(client.field_1687);
        // In a test-mode fated showdown, the two fixed duelists may use techniques even when the
        // round is not ACTIVE. For example, if the player's id equals duel.getGojo(), fixedPair is
        // true, though the player must still be alive in survival.
        boolean fixedPair = duel.isTestMode() && duel.isFatedShowdownActive()
                && (client.field_1724.method_5667().equals(duel.getGojo())
                || client.field_1724.method_5667().equals(duel.getSukuna()));
        boolean normallyPlaying = game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE;
        if (!(normallyPlaying || fixedPair)
                || !GameFunctions.isPlayerAliveAndSurvival(client.field_1724)) {
            client.field_1724.method_7353(
                    class_2561.method_43471("tip.anshar.ability_unavailable"), true);
            return;
        }

        // Left shift held with the primary key selects the alternate primary technique
        if (primaryPressed && GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS) {
            // Technique ids are 0 primary, 1 secondary, 2 domain and 3 alternate primary, so shift
            // sends 3 instead of 0, never both.
            ClientPlayNetworking.send(new JujutsuAbilityC2SPacket(3));
        } else if (primaryPressed) {
            ClientPlayNetworking.send(new JujutsuAbilityC2SPacket(0));
        }
        // Secondary and domain are independent of primary, so one tick can send up to three
        // packets, such as 0, 1 and 2.
        if (secondaryPressed) {
            ClientPlayNetworking.send(new JujutsuAbilityC2SPacket(1));
        }
        if (domainPressed) {
            ClientPlayNetworking.send(new JujutsuAbilityC2SPacket(2));
        }
    }

    /**
     * Recomputed every tick, so a death, round end or role change turns recognition off within one
     * tick. It is also off whenever the player or world is missing.
     */
    private static void updateSubaruSpeechRecognition(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            SubaruSpeechRecognitionClient.setActive(false);
            return;
        }
        boolean activeSubaru = GameWorldComponent.KEY.get(client.field_1687).getGameStatus()
                == GameWorldComponent.GameStatus.ACTIVE
                && GameWorldComponent.KEY.get(client.field_1687)
                .isRole(client.field_1724, WelberoRoles.Subaru)
                && GameFunctions.isPlayerAliveAndSurvival(client.field_1724);
        SubaruSpeechRecognitionClient.setActive(activeSubaru);
    }
}
