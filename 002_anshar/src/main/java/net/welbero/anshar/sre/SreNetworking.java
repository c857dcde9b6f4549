/*
 * Sets up the server side of the mod's networking. It registers the payload types and wires each
 * client ability packet to its role service behind a shared set of gates. It also installs the
 * admin config channel, which re-applies settings and pushes them to clients. Every receiver added
 * through registerAbility or registerConfig records its id in EXPECTED_RECEIVERS, so
 * missingReceivers can report any id whose global receiver is absent. initialize calls
 * registerConfig itself and also gates skill use through OnRoleSkillUse.BEFORE.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.event.OnRoleSkillUse;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.welbero.anshar.AnsharBodyInteraction;
import net.welbero.anshar.AnsharRoleBranches;
import net.welbero.anshar.GamblerService;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.JujutsuInputRules;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.LawlietInvestigation;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.Scp049Investigation;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.SubaruService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.WandererComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.network.AbilityC2SPacket;
import net.welbero.anshar.network.FatedShowdownS2CPacket;
import net.welbero.anshar.network.GamblerItemUseC2SPacket;
import net.welbero.anshar.network.GamblerShootC2SPacket;
import net.welbero.anshar.network.GamblerStartC2SPacket;
import net.welbero.anshar.network.GhoulEatC2SPacket;
import net.welbero.anshar.network.JujutsuAbilityC2SPacket;
import net.welbero.anshar.network.KiraAbilityC2SPacket;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.welbero.anshar.network.PriestessC2SPacket;
import net.welbero.anshar.network.RegulusContractC2SPacket;
import net.welbero.anshar.network.RegulusStasisC2SPacket;
import net.welbero.anshar.network.RemGuardC2SPacket;
import net.welbero.anshar.network.RoleConfigSyncS2CPacket;
import net.welbero.anshar.network.RoleConfigUpdateC2SPacket;
import net.welbero.anshar.network.Scp049C2SPacket;
import net.welbero.anshar.network.SpringtrapAbilityC2SPacket;
import net.welbero.anshar.network.SubaruAccuseC2SPacket;
import net.welbero.anshar.network.SubaruConfideC2SPacket;
import net.welbero.anshar.network.SubaruVoiceKeywordC2SPacket;
import net.welbero.anshar.network.TweakConfigSyncS2CPacket;
import net.welbero.anshar.network.TweakConfigUpdateC2SPacket;
import net.welbero.anshar.network.WandererC2SPacket;
import net.welbero.anshar.network.WonderIllusionS2CPacket;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class SreNetworking {
    /**
     * This set is filled only by registerAbility and registerConfig, and stays empty until one of
     * them runs.
     */
    private static final Set<class_2960> EXPECTED_RECEIVERS = new HashSet<>();
    /**
     * Copies the expected set and removes every id that ServerPlayNetworking holds a global
     * receiver for. The remainder is returned as an immutable set, so an empty result means every
     * recorded receiver is installed.
     */
    public static Set<class_2960> missingReceivers() { Set<class_2960> missing = new HashSet<>(EXPECTED_RECEIVERS); missing.removeAll(ServerPlayNetworking.getGlobalReceivers()); return Set.copyOf(missing); }
    private SreNetworking() {}

    public static void initialize() {
        // Host skill use is allowed only when three checks pass: the player is not frozen by
        // Regulus, is not Jujutsu action-locked unless the role is a Jujutsu role, and passes the
        // Gambler ability check. registerAbility repeats these three gates for packet-driven
        // abilities.
        OnRoleSkillUse.BEFORE.register((OnRoleSkillUse.UseSkillEventInterface) (player, role) -> !RegulusService.isFrozen(player)
            && (!JujutsuService.isActionLocked(player) || isJujutsuRole(role)) && GamblerService.canUseAbility(player, null));
        // Server-to-client payloads only need their type registered. No receiver is added, so they
        // are not tracked in EXPECTED_RECEIVERS.
        PayloadTypeRegistry.playS2C().register(WonderIllusionS2CPacket.ID, WonderIllusionS2CPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(FatedShowdownS2CPacket.ID, FatedShowdownS2CPacket.CODEC);
        registerAbility(AbilityC2SPacket.ID, AbilityC2SPacket.CODEC, (player, payload) -> AnsharRoleBranches.handleAbility(player));
        registerAbility(PriestessC2SPacket.ID, PriestessC2SPacket.CODEC, IdentityService::guess);
        registerAbility(SpringtrapAbilityC2SPacket.ID, SpringtrapAbilityC2SPacket.CODEC, (player, payload) -> SpringtrapService.onAbilityKey(player, payload.key()));
        registerAbility(GamblerStartC2SPacket.ID, GamblerStartC2SPacket.CODEC, (player, payload) -> GamblerService.start(player, payload.target()));
        registerAbility(GamblerShootC2SPacket.ID, GamblerShootC2SPacket.CODEC, (player, payload) -> GamblerService.shoot(player, payload.selfShot()));
        registerAbility(GamblerItemUseC2SPacket.ID, GamblerItemUseC2SPacket.CODEC, (player, payload) -> GamblerService.useItem(player, payload.kind()));
        registerAbility(LawlietC2SPacket.ID, LawlietC2SPacket.CODEC, LawlietInvestigation::handleAction);
        registerAbility(Scp049C2SPacket.ID, Scp049C2SPacket.CODEC, Scp049Investigation::handleAction);
        registerAbility(KiraAbilityC2SPacket.ID, KiraAbilityC2SPacket.CODEC, KiraService::useSkill);
        registerAbility(JujutsuAbilityC2SPacket.ID, JujutsuAbilityC2SPacket.CODEC, (player, payload) -> {
            BridgeRole role = AnsharBridge.require().world(player.method_37908()).getRole(player);
            // The role is re-checked on the server, and only skill indexes 0 to 2 start a PRESS. A
            // payload with skill 3 or -1, for example, is dropped with no reply.
            if (role == null || !JujutsuInputRules.isJujutsuRole(role.id().toString())) return;
            if (payload.skill() >= 0 && payload.skill() <= 2) RoleSkill.beginUse(player, null, payload.skill(), RoleSkill.Phase.PRESS, false);
        });
        registerAbility(RegulusContractC2SPacket.ID, RegulusContractC2SPacket.CODEC, (player, payload) -> RegulusService.useContract(player, payload.target()));
        registerAbility(RegulusStasisC2SPacket.ID, RegulusStasisC2SPacket.CODEC, (player, payload) -> RegulusService.useStasis(player));
        registerAbility(RemGuardC2SPacket.ID, RemGuardC2SPacket.CODEC, (player, payload) -> RemService.guard(player, payload.target()));
        registerAbility(SubaruConfideC2SPacket.ID, SubaruConfideC2SPacket.CODEC, (player, payload) -> SubaruService.confide(player, payload.target()));
        // A null target is passed on as null. Otherwise the UUID is resolved through
        // method_5682().method_3760().method_14602 before accuse runs.
        registerAbility(SubaruAccuseC2SPacket.ID, SubaruAccuseC2SPacket.CODEC, (player, payload) -> SubaruService.accuse(player, payload.target() == null ? null : player.method_5682().method_3760().method_14602(payload.target())));
        registerAbility(SubaruVoiceKeywordC2SPacket.ID, SubaruVoiceKeywordC2SPacket.CODEC, (player, payload) -> SubaruService.blockForbiddenVoice(player, payload.keyword()));
        registerAbility(GhoulEatC2SPacket.ID, GhoulEatC2SPacket.CODEC, SreNetworking::interactWithBody);
        registerAbility(WandererC2SPacket.ID, WandererC2SPacket.CODEC, SreNetworking::unlockWanderer);
        // SreConfigApplier's two appliers are the Runnables run after each accepted update.
        registerConfig(SreConfigApplier::applyRoles, SreConfigApplier::applyNumeric);
        // Joining players get GamblerService.onJoin here, in addition to the config sync hooked
        // inside registerConfig.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> GamblerService.onJoin(handler.method_32311()));
    }

    /**
     * Admin config: role weights and tunable numerics. Every change re-applies the role pool / balance
     * through the host's appliers and syncs the config to all clients. The wathe start registers it too.
     */
    public static void registerConfig(Runnable applyRoles, Runnable applyNumeric) {
        PayloadTypeRegistry.playS2C().register(RoleConfigSyncS2CPacket.ID, RoleConfigSyncS2CPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(TweakConfigSyncS2CPacket.ID, TweakConfigSyncS2CPacket.CODEC);
        EXPECTED_RECEIVERS.add(RoleConfigUpdateC2SPacket.ID.comp_2242());
        EXPECTED_RECEIVERS.add(TweakConfigUpdateC2SPacket.ID.comp_2242());
        PayloadTypeRegistry.playC2S().register(RoleConfigUpdateC2SPacket.ID, RoleConfigUpdateC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TweakConfigUpdateC2SPacket.ID, TweakConfigUpdateC2SPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RoleConfigUpdateC2SPacket.ID, (payload, context) -> {
            // Senders failing method_5687(2) and unknown role ids are ignored silently. An
            // accepted weight is stored, the role pool is re-applied, and then every online player
            // is resynced.
            if (!context.player().method_5687(2) || !AnsharRoleConfig.ROLE_IDS.contains(payload.roleId())) return;
            AnsharRoleConfig.setWeight(payload.roleId(), payload.weight());
            applyRoles.run();
            for (var player : context.server().method_3760().method_14571()) syncConfig(player);
        });
        ServerPlayNetworking.registerGlobalReceiver(TweakConfigUpdateC2SPacket.ID, (payload, context) -> {
            // Besides the method_5687(2) and known-key checks, NaN and infinite values are
            // refused, so only finite numbers reach setValue.
            if (!context.player().method_5687(2) || AnsharNumericConfig.defOf(payload.key()) == null || !Double.isFinite(payload.value())) return;
            AnsharNumericConfig.setValue(payload.key(), payload.value());
            applyNumeric.run();
            for (var player : context.server().method_3760().method_14571()) syncConfig(player);
        });
        // Push both the role weights and the tweakable values to each player as they join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> syncConfig(handler.method_32311()));
    }

    /**
     * Registers the client-to-server type and a global receiver that runs fixed gates before the
     * handler. The Gambler check is skipped for the shoot and item-use packets, so those two do
     * not depend on canUseAbility. Then the bridge must report the player alive and in survival,
     * the player must not be frozen by Regulus, and must not be Jujutsu action-locked unless the
     * packet is the Jujutsu ability. A failed gate drops the packet with no reply.
     */
    private static <Payload extends class_8710> void registerAbility(class_8710.class_9154<Payload> id,
            class_9139<class_9129, Payload> codec, BiConsumer<class_3222, Payload> receiver) {
        EXPECTED_RECEIVERS.add(id.comp_2242());
        PayloadTypeRegistry.playC2S().register(id, codec);
        ServerPlayNetworking.registerGlobalReceiver(id, (payload, context) -> {
            class_3222 player = context.player();
            if (!id.equals(GamblerShootC2SPacket.ID) && !id.equals(GamblerItemUseC2SPacket.ID)
                    && !GamblerService.canUseAbility(player, null)) return;
            if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)
                    || RegulusService.isFrozen(player) || (JujutsuService.isActionLocked(player) && !id.equals(JujutsuAbilityC2SPacket.ID))) return;
            receiver.accept(player, payload);
        });
    }

    /**
     * A null role counts as non-Jujutsu, so the BEFORE hook then blocks any action-locked player.
     */
    private static boolean isJujutsuRole(SRERole role) { return role != null && JujutsuInputRules.isJujutsuRole(role.identifier().toString()); }

    /**
     * Each send is guarded by canSend, so clients lacking a sync channel are skipped rather than
     * sent a payload they cannot read.
     */
    private static void syncConfig(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, RoleConfigSyncS2CPacket.ID)) ServerPlayNetworking.send(player, new RoleConfigSyncS2CPacket(AnsharRoleConfig.snapshot()));
        if (ServerPlayNetworking.canSend(player, TweakConfigSyncS2CPacket.ID)) ServerPlayNetworking.send(player, new TweakConfigSyncS2CPacket(AnsharNumericConfig.snapshot()));
    }

    /**
     * Looks the body up by UUID in the player's method_51469 world. It acts only if the bridge
     * calls it a player body and method_5858 to it is at most 36.0. Ghouls consume the body,
     * presidents investigate it, and any other role does nothing.
     */
    private static void interactWithBody(class_3222 player, GhoulEatC2SPacket payload) {
        class_1297 body = player.method_51469().method_14190(payload.playerBody());
        if (body == null || !AnsharBridge.require().isPlayerBody(body) || player.method_5858(body) > 36.0) return;
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (game.isRole(player, AnsharRolesBridge.GHOUL)) AnsharBodyInteraction.consumeBody(player, body);
        else if (game.isRole(player, AnsharRolesBridge.PRESIDENT)) AnsharBodyInteraction.investigateBody(player, body);
    }

    /**
     * Package-private. It uses a 100.0 method_5858 limit rather than 36.0 and requires the
     * Wanderer role. The can_use_knife tip is shown only when unlockFor returns true for the
     * body's UUID, so a refused unlock stays silent.
     */
    static void unlockWanderer(class_3222 player, WandererC2SPacket payload) {
        class_1297 body = player.method_51469().method_14190(payload.playerBody());
        if (body == null || !AnsharBridge.require().isPlayerBody(body) || player.method_5858(body) > 100.0
                || !AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.WANDERER)) return;
        if (WandererComponent.KEY.get(player).unlockFor(payload.playerBody()))
            player.method_7353(class_2561.method_43471("tip.wanderer.can_use_knife"), true);
    }
}
