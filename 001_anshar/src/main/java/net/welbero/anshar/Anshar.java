/*
 * Starts the mod: it loads both configs and the sounds, caps role counts, adjusts the shared role
 * lists, and registers items, entities, the Springtrap game mode and every network payload type.
 * After that it wires the event listeners and the client packet receivers. Role setup runs in the
 * ModdedRoleAssigned listener, and changeRole fires that listener too, so a role swapped mid-round
 * gets the same setup as a first assignment. The ability, ghoul-eat and wanderer receivers check
 * the sender's role, life state, cooldown and shop balance before anything happens. Other
 * receivers pass the payload to the role's service. Delayed steps run through waitRun, which turns
 * seconds into scheduler ticks.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.wathe.WatheBridge;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheGameModes;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.api.event.AllowPlayerDeath;
import dev.doctor4t.wathe.api.event.AllowPlayerPunching;
import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheEntities;
import dev.doctor4t.wathe.index.WatheItems;
import dev.doctor4t.wathe.index.WatheParticles;
import dev.doctor4t.wathe.index.WatheSounds;
import dev.doctor4t.wathe.index.tag.WatheItemTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.welbero.anshar.command.WelberoCommand;
import net.welbero.anshar.component.BodyComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.network.AbilityC2SPacket;
import net.welbero.anshar.network.FatedShowdownS2CPacket;
import net.welbero.anshar.network.GhoulEatC2SPacket;
import net.welbero.anshar.network.JujutsuAbilityC2SPacket;
import net.welbero.anshar.network.KiraAbilityC2SPacket;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.welbero.anshar.network.PriestessC2SPacket;
import net.welbero.anshar.network.RegulusContractC2SPacket;
import net.welbero.anshar.network.RegulusStasisC2SPacket;
import net.welbero.anshar.network.RemGuardC2SPacket;
import net.welbero.anshar.network.Scp049C2SPacket;
import net.welbero.anshar.network.SubaruAccuseC2SPacket;
import net.welbero.anshar.network.SubaruConfideC2SPacket;
import net.welbero.anshar.network.SubaruVoiceKeywordC2SPacket;
import net.welbero.anshar.network.WandererC2SPacket;
import net.welbero.anshar.network.WonderIllusionS2CPacket;
import net.welbero.anshar.sre.SreCaretakerWiring;
import net.welbero.anshar.sre.SreNetworking;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5575;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.Noellesroles;
import org.agmas.noellesroles.bartender.BartenderPlayerComponent;
import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;
import org.agmas.noellesroles.recaller.RecallerPlayerComponent;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point named in the mod metadata; only onInitialize is called from outside, and the public
 * static helpers below are used by other classes.
 */
public class Anshar implements ModInitializer {
    public static final String MOD_ID = "anshar";
    // This logger is used to write text to the console and the log file.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Each key is the same ID object that its payload class exposes. onInitialize registers all of
     * them with their codecs, and registerPackets gives a receiver to each of the fourteen C2S
     * keys; the two S2C keys are only sent.
     */
    public static final class_8710.class_9154<AbilityC2SPacket> ABILITY_PACKET = AbilityC2SPacket.ID;
    public static final class_8710.class_9154<GhoulEatC2SPacket> GHOUL_EAT_PACKET = GhoulEatC2SPacket.ID;
    public static final class_8710.class_9154<WandererC2SPacket> WANDERER_PACKET = WandererC2SPacket.ID;
    public static final class_8710.class_9154<PriestessC2SPacket> PRIESTESS_PACKET = PriestessC2SPacket.ID;
    public static final class_8710.class_9154<LawlietC2SPacket> LAWLIET_PACKET = LawlietC2SPacket.ID;
    public static final class_8710.class_9154<Scp049C2SPacket> SCP_049_PACKET = Scp049C2SPacket.ID;
    public static final class_8710.class_9154<SubaruAccuseC2SPacket> SUBARU_ACCUSE_PACKET = SubaruAccuseC2SPacket.ID;
    public static final class_8710.class_9154<SubaruConfideC2SPacket> SUBARU_CONFIDE_PACKET = SubaruConfideC2SPacket.ID;
    public static final class_8710.class_9154<SubaruVoiceKeywordC2SPacket> SUBARU_VOICE_KEYWORD_PACKET = SubaruVoiceKeywordC2SPacket.ID;
    public static final class_8710.class_9154<RemGuardC2SPacket> REM_GUARD_PACKET = RemGuardC2SPacket.ID;
    public static final class_8710.class_9154<KiraAbilityC2SPacket> KIRA_ABILITY_PACKET = KiraAbilityC2SPacket.ID;
    public static final class_8710.class_9154<RegulusContractC2SPacket> REGULUS_CONTRACT_PACKET = RegulusContractC2SPacket.ID;
    public static final class_8710.class_9154<RegulusStasisC2SPacket> REGULUS_STASIS_PACKET = RegulusStasisC2SPacket.ID;
    public static final class_8710.class_9154<WonderIllusionS2CPacket> WONDER_ILLUSION_PACKET = WonderIllusionS2CPacket.ID;
    public static final class_8710.class_9154<JujutsuAbilityC2SPacket> JUJUTSU_ABILITY_PACKET = JujutsuAbilityC2SPacket.ID;
    public static final class_8710.class_9154<FatedShowdownS2CPacket> FATED_SHOWDOWN_PACKET = FatedShowdownS2CPacket.ID;

    /**
     * Identifiers in the mod's namespace, built the same way id(path) builds one, under MOD_ID.
     */
    public static final class_2960 PRIESTESS_LOSS = class_2960.method_60655(MOD_ID, "priestess_fail");
    public static final class_2960 PIERCING = class_2960.method_60655(MOD_ID, "piercing");
    public static final class_2960 HOMEMADE_BLAST = class_2960.method_60655(MOD_ID, "homemade_blast");
    public static final class_2960 SCP_049_CURE = class_2960.method_60655(MOD_ID, "scp_049_cure");

    /**
     * Shorthand that puts any path under the MOD_ID namespace, so callers don't repeat the
     * namespace string.
     */
    @NotNull
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    // The sound events live in AnsharSounds, which registers them once (AnsharSounds.init()).
    public static class_3414 SHEN_FLY = AnsharSounds.SHEN_FLY;
    /**
     * Copied from AnsharSounds so other code can reach these sounds through this class; SHEN_FLY
     * is the one played by the ShenYing ability below.
     */
    public static final class_3414 RETURN_BY_DEATH = AnsharSounds.RETURN_BY_DEATH;
    public static final class_3414 SUBARU_WIN_BGM = AnsharSounds.SUBARU_WIN_BGM;
    public static final class_3414 FATED_SHOWDOWN_MAIN = AnsharSounds.FATED_SHOWDOWN_MAIN;
    public static final class_3414 FATED_SHOWDOWN_DISC = AnsharSounds.FATED_SHOWDOWN_DISC;
    @Override
    public void onInitialize() {
        // Both configs load before AnsharRoleConfigApplier.applyAll further down, which sets role
        // maximums from the loaded role weights, so this order has to stay.
        AnsharConfig.load();
        AnsharRoleConfig.load();
        AnsharSounds.init();

        // Hard-coded default caps: one per round for each listed role. These run before applyAll,
        // which rewrites maximums from the config weights, so the config wins wherever it sets a
        // value.
        Harpymodloader.setRoleMaximum(WelberoRoles.ThunderKing, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.BombAgent, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Magician, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.SerialKiller, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Ghoul, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Lawliet, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Scp049, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Wanderer, 1);
        // A maximum of zero keeps Priestess out of normal random assignment.
        Harpymodloader.setRoleMaximum(WelberoRoles.Priestess, 0);
        Harpymodloader.setRoleMaximum(WelberoRoles.ArmsDealer, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.ShenYing, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Skeleton, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.President, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Savage, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.WonderOfU, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Subaru, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Rem, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Kira, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Regulus, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Gojo, 1);
        Harpymodloader.setRoleMaximum(WelberoRoles.Sukuna, 1);
        // As on sre (AnsharSreMod), Springtrap stays out of the ordinary pool; SpringtrapGameMode
        // raises its maximum for its own rounds.
        Harpymodloader.setRoleMaximum(WelberoRoles.Springtrap, 0);
        // As SreConfigApplier does on sre, the weights of anshar-roles.json then set each maximum
        // to 1 or 0.
        AnsharRoleConfigApplier.applyAll();

        // ArmsDealer joins the killer-sided neutrals and Priestess leaves them. The Guesser
        // modifier is taken out of the modifier pool altogether.
        Noellesroles.KILLER_SIDED_NEUTRALS.add(WelberoRoles.ArmsDealer);
        Noellesroles.KILLER_SIDED_NEUTRALS.remove(WelberoRoles.Priestess);
        HMLModifiers.MODIFIERS.remove(Noellesroles.GUESSER);

        // Items and entities are set up here, before any listener that hands them out, such as the
        // homemade bombs and the magician stick given when a role is assigned.
        AnItems.init();
        AnEntities.init();
        SpringtrapService.init();
        WatheGameModes.registerGameMode(SpringtrapGameMode.INSTANCE);
        // Every payload type is registered with its codec before registerPackets attaches
        // receivers, because Fabric needs a type to be known before a receiver can be set for it.
        PayloadTypeRegistry.playC2S().register(ABILITY_PACKET, AbilityC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(GHOUL_EAT_PACKET, GhoulEatC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(WANDERER_PACKET, WandererC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(PRIESTESS_PACKET, PriestessC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(LAWLIET_PACKET, LawlietC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SCP_049_PACKET, Scp049C2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SUBARU_ACCUSE_PACKET, SubaruAccuseC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SUBARU_CONFIDE_PACKET, SubaruConfideC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SUBARU_VOICE_KEYWORD_PACKET, SubaruVoiceKeywordC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(REM_GUARD_PACKET, RemGuardC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(KIRA_ABILITY_PACKET, KiraAbilityC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(REGULUS_CONTRACT_PACKET, RegulusContractC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(REGULUS_STASIS_PACKET, RegulusStasisC2SPacket.CODEC);
        // S2C types are registered only so the server can send them; no receiver is attached on
        // this side.
        PayloadTypeRegistry.playS2C().register(WONDER_ILLUSION_PACKET, WonderIllusionS2CPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(JUJUTSU_ABILITY_PACKET, JujutsuAbilityC2SPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(FATED_SHOWDOWN_PACKET, FatedShowdownS2CPacket.CODEC);
        // The role-config editor, as on sre; an edit applies as this start does.
        SreNetworking.registerConfig(AnsharRoleConfigApplier::applyAll, AnsharBalance::applyTweaks);

        // registerEvents also fills the AnsharHooks slots that the shared services call from ticks
        // and packets, so it runs here, before any server tick.
        registerEvents();
        registerPackets();
        // Adds the mod's command tree each time the command dispatcher is built.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            WelberoCommand.register(dispatcher);
        });
    }

    /**
     * Hooks role setup, chat and command filters, punches, per-tick service updates, connection
     * events and the cross-module hooks.
     */
    private void registerEvents() {
        // Fires on the first assignment and again from changeRole, so any branch can run more than
        // once for one player in a round. Several branches reset the role's component first, which
        // clears state left by an earlier run.
        ModdedRoleAssigned.EVENT.register((player, role) -> {
            // Fetched once for every branch, though only ThunderKing and ArmsDealer change the
            // balance.
            PlayerShopComponent shop = PlayerShopComponent.KEY.get(player);
            if (role == WelberoRoles.ThunderKing) {
                // ThunderKing starts with three new homemade-bomb stacks and gets 25 added to its
                // shop balance.
                for (int i = 0; i < 3; i++) {
                    player.method_7270(AnItems.HOMEMADE_BOMB.method_7854());
                }
                shop.addToBalance(25);
            } else if (role == WelberoRoles.Magician) {
                // The loop bound is 1, so the Magician gets a single stick.
                for (int i = 0; i < 1; i++) {
                    player.method_7270(AnItems.MAGICIAN_STICK.method_7854());
                }
            } else if (role == WelberoRoles.Lawliet) {
                LawlietComponent.KEY.get(player).reset();
            } else if (role == WelberoRoles.Scp049) {
                Scp049Component.KEY.get(player).reset();
                // The Integer.MAX_VALUE cap places no practical limit on how many gun-tagged items
                // are removed. The outbreak is scheduled only after that.
                player.method_31548().method_29280(stack -> stack.method_31573(WatheItemTags.GUNS), Integer.MAX_VALUE, player.method_31548());
                Scp049Investigation.scheduleOutbreak(player);
            } else if (role == WelberoRoles.Wanderer) {
                // Takes at most one key and at most one letter, then gives the Wanderer a knife.
                player.method_31548().method_29280(stack -> stack.method_31574(WatheItems.KEY), 1, player.method_31548());
                player.method_31548().method_29280(stack -> stack.method_31574(WatheItems.LETTER), 1, player.method_31548());
                player.method_7270(WatheItems.KNIFE.method_7854());
            } else if (role == WelberoRoles.Priestess) {
                // Runs 20 ticks after assignment, so the role map is read as it stands then, not
                // at the moment this player's role was set.
                Anshar.waitRun(player.method_5682(), () -> {
                    PriestessComponent priestess = PriestessComponent.KEY.get(player);
                    GameWorldComponent gameWorld = GameWorldComponent.KEY.get(player.method_37908());
                    HashMap<UUID, Role> roles = gameWorld.getRoles();
                    List<UUID> players = new ArrayList<>();
                    // Every mapped UUID except the priestess's own is a candidate, whatever side
                    // its role is on.
                    roles.forEach((uuid, r) -> {
                        if (!uuid.equals(player.method_5667())) {
                            players.add(uuid);
                        }
                    });

                    // Shuffling before taking a prefix makes the draw random. For example, with 8
                    // candidates and a count of 3 from priestessTargetCount, the first 3 shuffled
                    // UUIDs become the targets.
                    Collections.shuffle(players);
                    int targetCount = AnsharBalance.priestessTargetCount(players.size());
                    // subList returns a view backed by players, so it is copied into its own list
                    // before being stored as the target set.
                    List<UUID> targets = new ArrayList<>(players.subList(0, targetCount));
                    priestess.setTargets(targets);

                    // A second delay of 3 seconds nested in the first, so the report arrives about
                    // 4 seconds after assignment. It reuses the targets and gameWorld captured by
                    // the outer task.
                    Anshar.waitRun(player.method_5682(), () -> {
                        class_1799 trapperReport = class_1802.field_8407.method_7854();
                        // Names the report stack through the field_49631 component and styles the
                        // name with two formattings.
                        trapperReport.method_57379(class_9334.field_49631, class_2561.method_43471("tip.priestess.note")
                                .method_27692(class_124.field_1070).method_27692(class_124.field_1078));

                        List<class_2561> loreLines = new ArrayList<>();
                        // The first lore line carries the target count. A role line follows for
                        // each target whose role still resolves, so a target with no role adds no
                        // line and the count can be larger than the number of names shown.
                        loreLines.add(class_2561.method_43469("tip.priestess.note_find", targets.size())
                                .method_27692(class_124.field_1070).method_54663(-16711936));

                        for (UUID targetId : targets) {
                            Role playerRole = gameWorld.getRole(targetId);
                            if (playerRole != null) {
                                loreLines.add(Harpymodloader.getRoleName(playerRole).method_54663(playerRole.color()));
                            }
                        }

                        class_9290 loreComponent = new class_9290(loreLines);
                        trapperReport.method_57379(class_9334.field_49632, loreComponent);
                        // The finished stack goes into the priestess's inventory through
                        // method_7394, and the report is built only once.
                        player.method_31548().method_7394(trapperReport);
                    }, 3f);
                }, 1f);
            } else if (role == WelberoRoles.ArmsDealer) {
                player.method_31548().method_29280(stack -> stack.method_31574(WatheItems.KEY), 1, player.method_31548());
                player.method_31548().method_29280(stack -> stack.method_31574(WatheItems.LETTER), 1, player.method_31548());
                shop.addToBalance(0);
            } else if (role == WelberoRoles.Skeleton) {
                // The decision waits 20 ticks, so the killer-team count reflects the whole round's
                // assignment.
                Anshar.waitRun(player.method_5682(), () -> {
                    GameWorldComponent gameWorld = GameWorldComponent.KEY.get(player.method_37908());
                    // The role may have changed during the wait; in that case the task drops out
                    // without touching the player.
                    if (!gameWorld.isRole(player, WelberoRoles.Skeleton)) return;
                    // With two or more killer-team players the skeleton keeps its role and gets a
                    // knife with a 6-second cooldown. Otherwise changeRole makes it a Ghoul, which
                    // runs this listener again for the Ghoul role.
                    if (gameWorld.getAllKillerTeamPlayers().size() >= 2) {
                        player.method_7270(WatheItems.KNIFE.method_7854());
                        player.method_7357().method_7906(WatheItems.KNIFE, AnsharBalance.secondsToTicks(6));
                    } else {
                        Anshar.changeRole(player, WelberoRoles.Ghoul);
                    }
                }, 1f);
            } else if (role == WelberoRoles.President) {
                // Also delayed by 20 ticks and abandoned if the player is no longer President when
                // it runs.
                Anshar.waitRun(player.method_5682(), () -> {
                    GameWorldComponent gameWorld = GameWorldComponent.KEY.get(player.method_37908());
                    if (!gameWorld.isRole(player, WelberoRoles.President)) return;

                    List<class_1657> players = new ArrayList<>(player.method_37908().method_18456());
                    // Candidates are the other players in the world's player list who count as
                    // innocent; the President and every non-innocent player are removed.
                    players.removeIf(p -> p == player || !gameWorld.isInnocent(p));

                    Collections.shuffle(players);

                    // Up to two relic holders. With 5 candidates two are marked, with 1 only that
                    // one, and with none the loop does nothing. A relic holder's corpse always
                    // yields a body to the President's investigation in the ghoul-eat receiver.
                    int relicHolders = Math.min(2, players.size());

                    for (int i = 0; i < relicHolders; i++) {
                        PresidentComponent comp = PresidentComponent.KEY.get(players.get(i));
                        comp.haveBodies = true;
                        comp.sync();
                    }
                }, 1f);
            } else if (role == WelberoRoles.Savage) {
                // Savage gets one stack of field_8547 renamed through the item.anshar.spear
                // translation key.
                class_1799 stack = class_1802.field_8547.method_7854();
                stack.method_57379(class_9334.field_49631, class_2561.method_43471("item.anshar.spear"));
                // The spear flag is written into the stack's custom NBT through setNbt, so other
                // code can tell this stack apart from a plain one of the same item.
                Anshar.setNbt(stack, nbt -> nbt.method_10556("spear", true));
                player.method_7270(stack);
            } else if (role == WelberoRoles.WonderOfU) {
                // Like the SCP-049 branch, the reset is followed by removal of every gun-tagged
                // item with no practical limit.
                WonderOfUComponent.KEY.get(player).reset();
                player.method_31548().method_29280(stack -> stack.method_31573(WatheItemTags.GUNS), Integer.MAX_VALUE, player.method_31548());
            } else if (role == WelberoRoles.Subaru) {
                SubaruComponent.KEY.get(player).reset();
            } else if (role == WelberoRoles.Rem) {
                RemComponent.KEY.get(player).reset();
            } else if (role == WelberoRoles.Kira) {
                KiraComponent.KEY.get(player).reset();
            } else if (role == WelberoRoles.Regulus) {
                // Regulus calls initializeRole on its component instead of reset.
                RegulusComponent.KEY.get(player).initializeRole();
            } else if ((role == WelberoRoles.Gojo || role == WelberoRoles.Sukuna)
                    && player instanceof class_3222 serverPlayer) {
                // Only server players can reach either of the last two branches. For any other
                // player instance the listener ends with no setup.
                JujutsuService.initializeRole(serverPlayer);
            } else if (player instanceof class_3222 serverPlayer) {
                // The roles without a wathe branch here get the shared setup, as under StarRailExpress.
                AnsharRoleBranches.handleRoleAssigned(serverPlayer, WatheBridge.wrapRole(role));
            }
        });

        // Each public chat message is also passed to WonderOfUService with the sender and the
        // message's content.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) ->
                WonderOfUService.handlePublicMessage(sender, message.method_44862()));
        // Returning false from an ALLOW_ listener cancels the message, so a true from
        // blockForbiddenSpeech suppresses it. Commands get the same check, using the command
        // source's player.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
                !SubaruService.blockForbiddenSpeech(sender, message.method_44862()));
        ServerMessageEvents.ALLOW_COMMAND_MESSAGE.register((message, source, params) ->
                !SubaruService.blockForbiddenSpeech(source.method_44023(), message.method_44862()));
        // The attempt is passed to WonderOfUService first. The listener then returns false for
        // every attacker and target, with no condition.
        AllowPlayerPunching.EVENT.register((attacker, target) -> {
            WonderOfUService.observePunchAttempt(attacker, target);
            return false;
        });
        // Fabric runs END_SERVER_TICK listeners in registration order, so each tick the Subaru
        // update comes first and the fated-showdown update last.
        ServerTickEvents.END_SERVER_TICK.register(SubaruService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(RemService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(KiraService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(RegulusService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(LawlietInvestigation::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(JujutsuService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(SixEyesPerceptionService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(FatedShowdownService::tickServer);
        // The shared FatedShowdownService and JujutsuService reach ProjectJJK and the rule audit
        // through these hooks; on wathe they lead to ProjectJjkBridge and FatedRuleDiagnostics.
        AnsharHooks.JJK_TICK_TRANSITION = ProjectJjkBridge::tickTransition;
        // These static assignments run during initialization, before the tick listeners are first
        // called.
        AnsharHooks.JJK_BEGIN_IF_AVAILABLE = ProjectJjkBridge::beginIfAvailable;
        AnsharHooks.JJK_ROLLBACK = ProjectJjkBridge::rollback;
        AnsharHooks.JJK_IS_TRANSITION_PENDING = ProjectJjkBridge::isTransitionPending;
        AnsharHooks.JJK_ROLLBACK_LETHAL = ProjectJjkBridge::rollbackForLethalHit;
        AnsharHooks.CAST_GOJO_ABILITY = ProjectJjkBridge::castGojoAbility;
        AnsharHooks.RULE_DIAGNOSTICS_REPAIR = FatedRuleDiagnostics::repair;
        // The shared code's role changes (the caretaker's revert, the skeleton's ghoul) go through changeRole.
        AnsharHooks.CHANGE_ROLE = (player, role) -> changeRole(player, WatheBridge.wathe(role));
        // The Tattletail Caretaker (with waygetter), wired as on sre.
        if (FabricLoader.getInstance().isModLoaded("waygetter")) SreCaretakerWiring.registerEvents();
        AnsharBridge.require().onRoleAssigned(SreCaretakerWiring::handleRoleAssigned);
        AnsharBridge.require().onRoleRemoved(SreCaretakerWiring::handleRoleRemoved);
        // Two separate disconnect listeners, so Regulus and the fated showdown each clean up for
        // the leaving player on their own.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                RegulusService.onPlayerDisconnect(handler.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                FatedShowdownService.onDisconnect(handler.method_32311()));
        // A joining player first gets any ProjectJJK state that was deferred restored, then the
        // current showdown state synced.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ProjectJjkBridge.restoreDeferred(handler.method_32311()));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                FatedShowdownService.syncTo(handler.method_32311()));
    }

    /**
     * Receivers for client packets. Most pass the sender and payload straight to the role's
     * service, and the ability, ghoul-eat and wanderer handlers check role and state here.
     */
    private void registerPackets() {
        ServerPlayNetworking.registerGlobalReceiver(JUJUTSU_ABILITY_PACKET, (payload, context) ->
                JujutsuService.useSkill(context.player(), payload.skill()));
        ServerPlayNetworking.registerGlobalReceiver(LAWLIET_PACKET, (payload, context) -> {
            // Lawliet and SCP-049 actions are logged with the sender's profile name and the target
            // before they are handled.
            LOGGER.info("Received Lawliet ability action {} from {} targeting {}",
                    payload.action(), context.player().method_7334().getName(), payload.target());
            LawlietInvestigation.handleAction(context.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(SCP_049_PACKET, (payload, context) -> {
            LOGGER.info("Received SCP-049 ability action from {} targeting {}",
                    context.player().method_7334().getName(), payload.target());
            Scp049Investigation.handleAction(context.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(SUBARU_CONFIDE_PACKET, (payload, context) ->
                SubaruService.confide(context.player(), payload.target()));
        ServerPlayNetworking.registerGlobalReceiver(SUBARU_ACCUSE_PACKET, (payload, context) ->
                SubaruService.accuse(context.player(), context.server().method_3760().method_14602(payload.target())));
        ServerPlayNetworking.registerGlobalReceiver(SUBARU_VOICE_KEYWORD_PACKET, (payload, context) ->
                SubaruService.blockForbiddenVoice(context.player(), payload.keyword()));
        ServerPlayNetworking.registerGlobalReceiver(REM_GUARD_PACKET, (payload, context) ->
                RemService.guard(context.player(), payload.target()));
        ServerPlayNetworking.registerGlobalReceiver(KIRA_ABILITY_PACKET, (payload, context) ->
                KiraService.useSkill(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(REGULUS_CONTRACT_PACKET, (payload, context) ->
                RegulusService.useContract(context.player(), payload.target()));
        ServerPlayNetworking.registerGlobalReceiver(REGULUS_STASIS_PACKET, (payload, context) ->
                RegulusService.useStasis(context.player()));
        // One shared ability key, handled by whichever role the sender holds.
        ServerPlayNetworking.registerGlobalReceiver(ABILITY_PACKET, (payload, context) -> {
            AbilityPlayerComponent playerAbilityComponent = AbilityPlayerComponent.KEY.get(context.player());
            GameWorldComponent gameWorld = GameWorldComponent.KEY.get(context.player().method_37908());
            PlayerShopComponent shop = PlayerShopComponent.KEY.get(context.player());
            // Nothing happens unless the sender is alive in survival and the shared cooldown has
            // run out. Roles are then matched in a fixed order, and any role not listed goes to
            // the shared handler.
            if (GameFunctions.isPlayerAliveAndSurvival(context.player()) && playerAbilityComponent.cooldown <= 0) {
                if (gameWorld.isRole(context.player(), WelberoRoles.BombAgent)) {
                    class_1657 player = context.player();
                    class_1937 world = player.method_37908();
                    // Costs 250 from the shop balance. With 300 the agent keeps 50, a 45-second
                    // cooldown starts and the blast goes off; with 249 nothing is charged and no
                    // cooldown is set.
                    if (shop.balance >= 250) {
                        shop.balance -= 250;
                        shop.sync();

                        playerAbilityComponent.cooldown = AnsharBalance.secondsToTicks(45);
                        playerAbilityComponent.sync();

                        // 执行爆炸
                        agentBoom(world, player);
                    }
                }
                else if (gameWorld.isRole(context.player(), WelberoRoles.President)) {
                    PresidentComponent president = PresidentComponent.KEY.get(context.player());
                    // The barrier needs at least two found bodies, which are gathered through the
                    // investigation branch of the ghoul-eat receiver. Below that the key press
                    // does nothing and sets no cooldown.
                    if (president.bodies >= 2) {
                        // 激活护盾
                        president.activateBarrier();

                        // 设置冷却
                        playerAbilityComponent.cooldown = AnsharBalance.secondsToTicks(30);
                        playerAbilityComponent.sync();
                    }
                }
                else if (gameWorld.isRole(context.player(), WelberoRoles.ShenYing)) {
                    // Costs 150. The cooldown goes through setCooldown, unlike the direct field
                    // writes in the other branches.
                    if (shop.balance >= 150) {
                        shop.balance -= 150;
                        shop.sync();

                        playerAbilityComponent.setCooldown(AnsharBalance.secondsToTicks(30));

                        var playerManager = context.server().method_3760();
                        // Every other player who is alive in survival gets 1.5 added to the
                        // vertical component of method_18798, has field_6037 set and hears
                        // SHEN_FLY. The user is skipped.
                        for (class_1657 player : playerManager.method_14571()) {
                            if (player != context.player() && GameFunctions.isPlayerAliveAndSurvival(player)) {
                                player.method_18799(player.method_18798().method_1031(0.0, 1.5, 0.0));
                                player.field_6037 = true;
                                player.method_56078(SHEN_FLY);
                            }
                        }
                    }
                }
                else if (gameWorld.isRole(context.player(), WelberoRoles.WonderOfU)) {
                    // Works only while the game status is ACTIVE. It has no cost, and the
                    // 70-second cooldown starts only when the illusion fires.
                    if (gameWorld.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE) {
                        WonderOfUService.activateIllusion(context.player());
                        playerAbilityComponent.setCooldown(AnsharBalance.secondsToTicks(70));
                    }
                }
                else {
                    // The other roles use the shared ability (tactics, Jack-o-Bonnie), as under StarRailExpress.
                    AnsharRoleBranches.handleAbility(context.player());
                }
            };
        });
        // One packet serves two roles: a living Ghoul eats the body, and a living President
        // investigates it.
        ServerPlayNetworking.registerGlobalReceiver(GHOUL_EAT_PACKET, (payload, context) -> {
            var gameWorld = GameWorldComponent.KEY.get(context.player().method_37908());
            AbilityPlayerComponent playerAbilityComponent = AbilityPlayerComponent.KEY.get(context.player());
            BartenderPlayerComponent bartenderPlayerComponent = BartenderPlayerComponent.KEY.get(context.player());
            // Any sender other than a living Ghoul takes this branch. Only a living President does
            // anything here, and every path returns before the ghoul code.
            if (!gameWorld.isRole(context.player(), WelberoRoles.Ghoul) || !GameFunctions.isPlayerAliveAndSurvival(context.player())) {
                if (gameWorld.isRole(context.player(), WelberoRoles.President) && GameFunctions.isPlayerAliveAndSurvival(context.player())) {
                    if (playerAbilityComponent.cooldown > 0) return;
                    // Only a body entity inside the sender's bounding box grown by 10, whose UUID
                    // equals the payload's, is used. A stale or distant UUID gives an empty list
                    // and no effect.
                    List<PlayerBodyEntity> playerBodyEntities = context.player().method_37908().method_18023(class_5575.method_55374(PlayerBodyEntity.class), context.player().method_5829().method_1014(10.0), playerBodyEntity -> playerBodyEntity.method_5667().equals(payload.playerBody()));
                    if (!playerBodyEntities.isEmpty()) {
                        PlayerBodyEntity bodyEntity = playerBodyEntities.getFirst();
                        BodyDeathReasonComponent bodyDeathReasonComponent = BodyDeathReasonComponent.KEY.get(bodyEntity);
                        // The investigated flag is kept on the body's death-reason component
                        // through the BodyComponent cast, so each body can be investigated only
                        // once by any President.
                        if (!((BodyComponent) bodyDeathReasonComponent).anshar$isInvestigation()) {
                            // Cooldown and flag are set before the owner lookup. A body whose
                            // owner is not found in the world still uses up the attempt and shows
                            // found_error instead.
                            playerAbilityComponent.cooldown = AnsharBalance.secondsToTicks(30);
                            playerAbilityComponent.sync();
                            ((BodyComponent) bodyDeathReasonComponent).anshar$setInvestigation(true);
                            bodyDeathReasonComponent.sync();
                            boolean haveBodies = false;
                            class_1657 player = context.player().method_37908()
                                    .method_18470(bodyEntity.getPlayerUuid());
                            if (player != null) {
                                PresidentComponent playerPresident = PresidentComponent.KEY.get(player);
                                PresidentComponent president = PresidentComponent.KEY.get(context.player());
                                // A relic holder's corpse always yields a body; any other corpse
                                // yields one only when the random float is under 0.5. The message
                                // shows the new total, for example 2 after a second find, which is
                                // enough for the barrier.
                                if (playerPresident.haveBodies || context.player().method_59922().method_43057() < 0.5f) {
                                    president.addBody();
                                    haveBodies = true;
                                    context.player().method_7353(class_2561.method_43469("tip.president.bodies_found", president.bodies), true);
                                }
                            }
                            if (player != null) {
                                if (!haveBodies) {
                                    context.player().method_7353(
                                            class_2561.method_43471("tip.president.no_bodies_found"), true);
                                }
                            } else {
                                context.player().method_7353(class_2561.method_43471("tip.president.found_error"), true);
                            }
                        } else {
                            context.player().method_7353(class_2561.method_43471("hud.president.already_investigated"), true);
                        }
                    }
                }
                return;
            }
            // The ghoul path uses the same cooldown check and the same 10-block body lookup as the
            // President path.
            if (playerAbilityComponent.cooldown > 0) return;
            List<PlayerBodyEntity> playerBodyEntities = context.player().method_37908().method_18023(class_5575.method_55374(PlayerBodyEntity.class), context.player().method_5829().method_1014(10.0), playerBodyEntity -> playerBodyEntity.method_5667().equals(payload.playerBody()));
            if (!playerBodyEntities.isEmpty()) {
                BodyDeathReasonComponent bodyDeathReasonComponent = BodyDeathReasonComponent.KEY.get(playerBodyEntities.getFirst());
                // vultured belongs to the shared BodyDeathReasonComponent, so each body feeds a
                // Ghoul only once, and a body already flagged elsewhere is refused.
                if (!bodyDeathReasonComponent.vultured) {
                    // Eating grants armor through the bartender component, starts a 30-second
                    // ability cooldown and calls method_7900 for the knife on the player's
                    // cooldown object.
                    bartenderPlayerComponent.giveArmor();
                    playerAbilityComponent.cooldown = AnsharBalance.secondsToTicks(30);
                    playerAbilityComponent.sync();
                    context.player().method_7357().method_7900(WatheItems.KNIFE);
                    bodyDeathReasonComponent.vultured = true;
                    bodyDeathReasonComponent.sync();
                }
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(WANDERER_PACKET, (payload, context) -> {
            GameWorldComponent gameWorld = GameWorldComponent.KEY.get(context.player().method_37908());
            WandererComponent wandererComponent = WandererComponent.KEY.get(context.player());
            // Uses the PLAYER_BODY entity type with the same 10-block grown box and UUID match as
            // the ghoul lookup.
            boolean hasNearbyBody = !context.player().method_37908()
                    .method_18023(WatheEntities.PLAYER_BODY,
                            context.player().method_5829().method_1014(10.0),
                            body -> body.method_5667().equals(payload.playerBody()))
                    .isEmpty();
            // unlockFor is last in the chain, so Java's short-circuit calls it only after the
            // role, life and proximity checks pass. A false from it, like any failed check, ends
            // the handler silently.
            if (!gameWorld.isRole(context.player(), WelberoRoles.Wanderer) || !GameFunctions.isPlayerAliveAndSurvival(context.player()) || !hasNearbyBody || !wandererComponent.unlockFor(payload.playerBody())) {
                return;
            }
            context.player().method_7353(class_2561.method_43471("tip.wanderer.can_use_knife"), true);
        });
        ServerPlayNetworking.registerGlobalReceiver(PRIESTESS_PACKET, (payload, context) -> {
            // A priestess or schemer guesses through the identity screen, as under StarRailExpress.
            if (IdentityService.role(context.player()) != null) {
                IdentityService.guess(context.player(), payload);
                return;
            }
            context.player().method_7353(class_2561.method_43471("tip.accusation.subaru_only"), true);
        });
        AllowPlayerDeath.EVENT.register((playerEntity, killer, identifier) -> {
            // The shared rules come first, as under StarRailExpress: Regulus, Wonder of U, Rem,
            // Subaru and Kira's Bites the Dust (whose rewinds also reach Regulus) with those of the
            // bridge roles (identity, Arms Dealer, gambler, Springtrap, Re:Zero, SCP-049's cure, Subaru IF).
            if (!AnsharDeathGate.allowDeath(playerEntity, killer, identifier)) {
                return false;
            }
            GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(playerEntity.method_37908());
            // Recaller escape, for server players only. It needs the recaller component's placed
            // flag, mood above 0.5, no ability cooldown and a balance of at least 100.
            if (gameWorldComponent.isRole(playerEntity, Noellesroles.RECALLER) && playerEntity instanceof class_3222 serverPlayerEntity) {
                RecallerPlayerComponent recallerPlayerComponent = RecallerPlayerComponent.KEY.get(playerEntity);
                PlayerMoodComponent playerMoodComponent = PlayerMoodComponent.KEY.get(playerEntity);
                AbilityPlayerComponent abilityPlayerComponent = AbilityPlayerComponent.KEY.get(serverPlayerEntity);
                // Example: mood 0.6 and balance 120 pay 100, set the cooldown, teleport, drop the
                // mood to 0 and cancel the death. Mood of exactly 0.5 fails the strict comparison,
                // and the death goes ahead.
                if (recallerPlayerComponent.placed && playerMoodComponent.getMood() > 0.5f && abilityPlayerComponent.cooldown <= 0) {
                    PlayerShopComponent playerShopComponent = PlayerShopComponent.KEY.get(serverPlayerEntity);
                    if (playerShopComponent.balance >= 100) {
                        playerShopComponent.balance -= 100;
                        playerShopComponent.sync();

                        abilityPlayerComponent.cooldown = GameConstants.getInTicks(0, 30);
                        abilityPlayerComponent.sync();

                        recallerPlayerComponent.teleport();

                        playerMoodComponent.setMood(0f);

                        // False cancels this death; every path that falls through allows it.
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /**
     * Plays the grenade blast at the agent and kills every living survival player close to them.
     */
    private static void agentBoom(class_1937 world, class_1657 player) {
        // Only a server world plays the blast and kills; on any other world the method does
        // nothing.
        if (world instanceof class_3218 serverWorld) {
            // Pitch is 1 plus a tenth of a random float, minus 0.05, so it varies slightly around
            // 1.
            serverWorld.method_8396(null, player.method_24515(), WatheSounds.ITEM_GRENADE_EXPLODE, class_3419.field_15248, 5F, 1F + player.method_59922().method_43057() * 0.1F - 0.05F);
            serverWorld.method_14199(WatheParticles.BIG_EXPLOSION, player.method_23317(), player.method_23318() + 0.1F, player.method_23321(), 1, 0,0,0, 0);
            serverWorld.method_14199(class_2398.field_11251, player.method_23317(), player.method_23318() + 0.1F, player.method_23321(), 100,0,0,0, 0.2F);
            serverWorld.method_14199(new class_2392(class_2398.field_11218, WatheItems.GRENADE.method_7854()), player.method_23317(), player.method_23318() + 0.1F, player.method_23321(), 100, 0, 0, 0, 1D);
            // Victims are living survival players whose position lies in the agent's bounding box
            // grown by 3 in every direction. The filter does not leave out the agent, who stands
            // inside that box.
            List<class_3222> playerList = serverWorld.method_18766(player1 -> {
               if (player.method_5829().method_1014(3.0).method_1006(player1.method_19538()) && GameFunctions.isPlayerAliveAndSurvival(player1)) {
                   return true;
               }
               return false;
            });
            for (class_3222 serverPlayerEntity : playerList) {
                // Each victim is killed with the agent as the killer and the grenade death reason.
                GameFunctions.killPlayer(serverPlayerEntity, true, player, GameConstants.DeathReasons.GRENADE);
            }
        }
    }

    /**
     * Ends the round as a win for one role-specific player.
     */
    public static void roleVictory(class_1657 player, WelberoWin.WinStatus winStatus) {
        GameWorldComponent gameWorld = GameWorldComponent.KEY.get(player.method_37908());
        GameRoundEndComponent gameRoundEnd = GameRoundEndComponent.KEY.get(player.method_37908());
        ((WelberoWin) gameRoundEnd).setWelberoWin(winStatus);
        List<class_3222> players = new ArrayList<>();
        if (player instanceof class_3222) {
            players.add((class_3222) player);
            // The round-end data lists just this player, with LOOSE_END as the wathe-side status,
            // and the game is then set to STOPPING.
            gameRoundEnd.setRoundEndData(players, GameFunctions.WinStatus.LOOSE_END);
            gameWorld.setGameStatus(GameWorldComponent.GameStatus.STOPPING);
        }
    }

    /**
     * Spawns a body entity carrying the given UUID, which may differ from the player's own, beside
     * the player; returns null if the entity can't be created.
     */
    public static PlayerBodyEntity spawnBody(class_1657 player, UUID uuid) {
        PlayerBodyEntity body = WatheEntities.PLAYER_BODY.method_5883(player.method_37908());
        if (body != null) {
            body.setPlayerUuid(uuid);
            // The offset is method_5720 normalized and scaled to length 1. Only its x and z are
            // used; y stays at the player's own height.
            class_243 spawnPos = player.method_19538().method_1019(player.method_5720().method_1029().method_1021(1.0));
            body.method_5808(spawnPos.method_10216(), player.method_23318(), spawnPos.method_10215(),
                    player.method_5791(), 0.0F);
            // Both rotation setters get the player's method_5791 value, so the body faces the same
            // way as the player, with the pitch fixed at 0.
            body.method_36456(player.method_5791());
            body.method_5847(player.method_5791());
            player.method_37908().method_8649(body);
        }
        return body;
    }

    /**
     * Swaps a player's role mid-round and runs the same path as a normal assignment.
     */
    public static void changeRole(class_1657 player, Role role) {
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(player.method_37908());
        gameWorldComponent.addRole(player, role);
        // Firing the assigned event here reruns the per-role setup in registerEvents, including
        // its delayed tasks, for the new role.
        ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, role);
        if (player instanceof class_3222 serverPlayer) {
            // The showdown service is told about a manual assignment only for server players, and
            // before the announcement is sent.
            FatedShowdownService.onManualRoleAssigned(serverPlayer, WatheBridge.wrapRole(role));
            // Vanilla roles get one of three fixed announcements: a Vigilante also receives a
            // revolver and the vigilante text, a Killer gets the killer text, and any other
            // vanilla role gets the civilian text.
            if (Harpymodloader.VANNILA_ROLES.contains(role)) {
                if (role.equals(WatheRoles.VIGILANTE)) {
                    player.method_7270(WatheItems.REVOLVER.method_7854());
                }
                // The welcome payload carries the announcement's list index, the current
                // killer-team size and a fixed 0.
                ServerPlayNetworking.send(serverPlayer,
                        WathePayloads.welcome(
                                RoleAnnouncementTexts.ROLE_ANNOUNCEMENT_TEXTS.indexOf(
                                        role.equals(WatheRoles.VIGILANTE) ? RoleAnnouncementTexts.VIGILANTE
                                                : role.equals(WatheRoles.KILLER)
                                                        ? RoleAnnouncementTexts.KILLER
                                                        : RoleAnnouncementTexts.CIVILIAN),
                                gameWorldComponent.getAllKillerTeamPlayers().size(), 0));
            } else {
                // Modded roles use the announcement the loader generated for them, looked up by
                // role and sent by its index.
                ServerPlayNetworking.send(serverPlayer,
                        WathePayloads.welcome(
                                RoleAnnouncementTexts.ROLE_ANNOUNCEMENT_TEXTS
                                        .indexOf(Harpymodloader.autogeneratedAnnouncements.get(role)),
                                gameWorldComponent.getAllKillerTeamPlayers().size(), 0));
            }
        }
    }

    // 判断 ItemStack 是否有自定义 NBT
    public static boolean hasNbt(class_1799 stack) {
        // True only when the custom-data component is present, is not the shared default instance
        // and reports itself as not empty through method_57458.
        class_9279 component = stack.method_57824(class_9334.field_49628);
        return component != null && component != class_9279.field_49302 && !component.method_57458();
    }

    // 获取 NBT 副本
    public static class_2487 getNbt(class_1799 stack) {
        // Falls back to the default component when the stack has none, so the result is never
        // taken from a missing component.
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    // 通过回调修改 NBT
    public static void setNbt(class_1799 stack, Consumer<class_2487> nbtSetter) {
        // The consumer works on the stack's custom data, and method_57452 writes the outcome back
        // to the same component type.
        class_9279.method_57452(class_9334.field_49628, stack, nbtSetter);
    }

    // 设置 NBT，使用一个完整的 NBT
    public static void setNbt(class_1799 stack, class_2487 nbt) {
        // Replaces the stack's custom data with the given compound in one call.
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
    }

    /**
     * Seconds become ticks at 20 per second, and the int cast truncates: 1f gives 20 ticks, 3f
     * gives 60 and 0.04f gives 0.8, which becomes 0.
     */
    public static void waitRun(MinecraftServer server, Runnable runnable, float time_float) {
        ModScheduler.schedule(server, (int) (time_float * 20.0f), runnable);
    }
}
