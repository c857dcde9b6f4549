/*
 * Brings the anshar roles into a starrailexpress game, and stops early with a warning when that
 * mod is absent or another bridge is already installed. It installs one SREBridge and then loads
 * the config. Next it points the AnsharHooks function fields at SRE's own components and registers
 * every role with its maximum count, skills and shop. Last it attaches the lifecycle, chat,
 * connection, tick and kill listeners that drive the services. The order matters: the bridge must
 * be installed first, items before the eagerly built Springtrap shop entries, and every role
 * before the tactics loop and AnsharRolesBridge.init.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.AreasWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerTaskComponent;
import io.wifi.starrailexpress.event.AllowShootRevolverDrop;
import io.wifi.starrailexpress.event.MeetingEndEvent;
import io.wifi.starrailexpress.event.MeetingStartEvent;
import io.wifi.starrailexpress.event.OnGameEnd;
import io.wifi.starrailexpress.event.OnGameStarted;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.index.TMMItems;
import io.wifi.starrailexpress.index.TMMSounds;
import io.wifi.starrailexpress.util.ShopEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.AnsharBodyInteraction;
import net.welbero.anshar.AnsharDeathGate;
import net.welbero.anshar.AnsharRoleBranches;
import net.welbero.anshar.BanditService;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.FinalAgentService;
import net.welbero.anshar.GamblerCommands;
import net.welbero.anshar.GamblerService;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.LawlietInvestigation;
import net.welbero.anshar.ReZeroItems;
import net.welbero.anshar.ReZeroRole;
import net.welbero.anshar.ReZeroService;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.RoleTacticsService;
import net.welbero.anshar.Scp049Investigation;
import net.welbero.anshar.ShopDelivery;
import net.welbero.anshar.SpearService;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.SubaruService;
import net.welbero.anshar.WindRiderService;
import net.welbero.anshar.WonderOfUService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHookWiring;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRoleSpecs;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.sre.SREBridge;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.entity.AirdropEntity;
import net.welbero.anshar.item.SpringtrapThrowingAxe;
import net.welbero.anshar.network.KiraAbilityC2SPacket;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.welbero.anshar.network.WandererC2SPacket;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.noellesroles.packet.BroadcastMessageS2CPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SRE-only entry point.
 *
 * <p>Installs {@link SREBridge} when starrailexpress is loaded and registers
 * the roles, skills, hooks and events against it.
 */
public class AnsharSreMod implements ModInitializer {
    /**
     * Used only as the logger name here.
     */
    public static final String MOD_ID = "anshar_sre";
    public static final Logger  LOGGER  = LoggerFactory.getLogger(MOD_ID);

    /**
     * Static role handles filled in during onInitialize; they stay null if either early return is
     * taken.
     */
    public static BridgeRole SCP_049, KIRA, LAWLIT;
    /**
     * Set further down from the gambler spec; its maximum depends on config values that are loaded
     * earlier in onInitialize.
     */
    public static BridgeRole BUCKSHOT_GAMBLER;

    /**
     * Runs once at mod load and does all of its work before returning; listeners registered here
     * only fire later, once their events happen.
     */
    @Override
    public void onInitialize() {
        // Without starrailexpress nothing is registered at all, so every static role field stays
        // null.
        if (!FabricLoader.getInstance().isModLoaded("starrailexpress")) {
            LOGGER.warn("[anshar-sre] starrailexpress not loaded; anshar-sre disabled (this jar only works in the SRE pack)");
            return;
        }
        // If some bridge is already present, it is kept and this initializer registers nothing, so
        // two bridges are never installed side by side.
        if (AnsharBridge.get() != null) {
            LOGGER.warn("[anshar-sre] GameBridge already installed: {}", AnsharBridge.get().getClass().getName());
            return;
        }

        // 1. Install the SRE bridge before anything registers against it.
        SREBridge bridge = new SREBridge();
        // Role registration below calls the local bridge directly. The skill handlers and
        // listeners instead look it up at run time through AnsharBridge.require(), which depends
        // on this install.
        AnsharBridge.install(bridge);

        // 2. Sounds, commands, config.
        AnsharSounds.init();
        // The callback runs when the command dispatcher is built, not now, so both command sets
        // are added on every registration pass.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SpringtrapModeCommand.register(dispatcher);
            GamblerCommands.register(dispatcher);
        });
        // The configs are loaded here, ahead of role registration, because the gambler setup
        // further down reads AnsharConfig.get() and AnsharRoleConfig.weightOf.
        AnsharConfig.load();
        AnsharNumericConfig.load();
        AnsharBalance.applyTweaks();
        AnsharRoleConfig.load();

        // 3. Networking.
        SreNetworking.initialize();

        // 4. Cross-mod hooks -> SRE's live CCAs.
        AnsharHooks.IF_PLAY_AREA = world ->
                AreasWorldComponent.KEY.get(world).getPlayArea();
        // True when the player's SRE task list holds at least one task.
        AnsharHooks.IF_HAS_TASKS = player ->
                !SREPlayerTaskComponent.KEY.get(player).tasks.isEmpty();
        // Copies the room position values into a new ArrayList, so callers get a list separate
        // from the component's map.
        AnsharHooks.IF_STATIONS = world ->
                new java.util.ArrayList<>(AreasWorldComponent.KEY.get(world).getRoomPositions().values());
        // Returns null when GameUtils.roomToPlayer has no room number for this player. Otherwise
        // it looks that number up in the areas component of the player's world.
        AnsharHooks.IF_ROOM = player -> {
            Integer room = GameUtils.roomToPlayer.get(player.method_5667());
            if (room == null) return null;
            return AreasWorldComponent.KEY.get(player.method_37908()).getRoomPosition(room);
        };

        // 5. Shared registries (items, entities).
        AnItems.init();
        AnEntities.init();
        SpringtrapService.init();

        // 6. Roles.
        SCP_049 = bridge.registerRole(AnsharRoleSpecs.SCP_049);
        // Almost every role here gets a maximum of 1. The exceptions are Springtrap (0) and the
        // gambler, whose maximum comes from config.
        bridge.setRoleMaximum(SCP_049, 1);
        // noCastCCA(true) is set here and on a few other skills (the tactics, Jack and gambler
        // ones); the rest keep the builder default.
        RoleSkill.register(bridge.raw(SCP_049),
                SreCompatibility.skill(
                        AnsharIds.id("scp_049_action"),
                        "skill.anshar.scp_049_action",
                        ctx -> {
                            // Without a target the action applies to the caster, but only while sneaking.
                            UUID victim = ctx.target() != null ? ctx.target() : ctx.player().method_5667();
                            if (ctx.target() == null && !ctx.player().method_5715()) return false;
                            // The packet carries the chosen UUID, which is either the target or
                            // the caster's own.
                            return Scp049Investigation.handleAction(ctx.player(), new net.welbero.anshar.network.Scp049C2SPacket(victim));
                        })
                        .noCastCCA(true)
                        .build());

        BridgeRole rem = bridge.registerRole(AnsharRoleSpecs.REM);
        bridge.setRoleMaximum(rem, 1);
        RoleSkill.register(bridge.raw(rem),
                SreCompatibility.skill(AnsharIds.id("rem_guard"), "skill.anshar.rem_guard", ctx -> {
                    // Succeeds only when a guard use was actually spent.
                    int uses = RemComponent.KEY.get(ctx.player()).getGuardUses();
                    RemService.guard(ctx.player(), ctx.target());
                    // Success is read from the counter rather than from guard's result: 2 uses
                    // before and 3 after returns true, and a refused guard leaves it at 2 and
                    // returns false.
                    return RemComponent.KEY.get(ctx.player()).getGuardUses() > uses;
                }).cooldownTicks(AnsharBalance.secondsToTicks(AnsharBalance.REM_GUARD_COOLDOWN_SECONDS)).build());

        BridgeRole gojo = bridge.registerRole(AnsharRoleSpecs.GOJO);
        bridge.setRoleMaximum(gojo, 1);
        BridgeRole sukuna = bridge.registerRole(AnsharRoleSpecs.SUKUNA);
        bridge.setRoleMaximum(sukuna, 1);

        // Kira's three skills all go through KiraService.useSkill; the packet's first argument, 0,
        // 1 or 2, picks the ability.
        KIRA = bridge.registerRole(AnsharRoleSpecs.KIRA);
        bridge.setRoleMaximum(KIRA, 1);
        RoleSkill.register(bridge.raw(KIRA),
                SreCompatibility.skill(AnsharIds.id("kira_bomb_one"), "skill.anshar.kira_bomb_one", ctx -> {
                    // Casts a ray 20 units long. Only when its type matches that constant and it
                    // is a class_3965 does mode 0 fire, with the position taken from the hit. The
                    // handler returns true either way.
                    class_239 ray = ctx.player().method_5745(20, 0, false);
                    if (ray.method_17783() == class_239.class_240.field_1332
                            && ray instanceof class_3965 blockHit) {
                        KiraService.useSkill(ctx.player(), new KiraAbilityC2SPacket(0, blockHit.method_17777(), null));
                    }
                    return true;
                }).build(),
                SreCompatibility.skill(AnsharIds.id("kira_heart_attack"), "skill.anshar.kira_heart_attack", ctx -> {
                    // Mode 1 sends no position and no target.
                    KiraService.useSkill(ctx.player(), new KiraAbilityC2SPacket(1, null, null));
                    return true;
                }).build(),
                SreCompatibility.skill(AnsharIds.id("kira_bites_the_dust"), "skill.anshar.kira_bites_the_dust", ctx -> {
                    // Mode 2 passes the target UUID, which may be null.
                    KiraService.useSkill(ctx.player(), new KiraAbilityC2SPacket(2, null, ctx.target()));
                    return true;
                }).build());

        LAWLIT = bridge.registerRole(AnsharRoleSpecs.LAWLIT);
        bridge.setRoleMaximum(LAWLIT, 1);
        RoleSkill.register(bridge.raw(LAWLIT),
                SreCompatibility.skill(AnsharIds.id("lawliet_scan"), "skill.anshar.lawliet_scan", ctx -> {
                    // The scan always reports success; whether it did anything is left to
                    // LawlietInvestigation.
                    LawlietInvestigation.handleAction(ctx.player(), new LawlietC2SPacket(0, null));
                    return true;
                }).build());

        BridgeRole regulus = bridge.registerRole(AnsharRoleSpecs.REGULUS);
        bridge.setRoleMaximum(regulus, 1);
        // Both Regulus skills return the service's boolean directly as the skill result.
        RoleSkill.register(bridge.raw(regulus),
                SreCompatibility.skill(AnsharIds.id("regulus_contract"), "skill.anshar.regulus_contract",
                        ctx -> RegulusService.useContract(ctx.player(), ctx.target())).build(),
                SreCompatibility.skill(AnsharIds.id("regulus_stasis"), "skill.anshar.regulus_stasis",
                        ctx -> RegulusService.useStasis(ctx.player())).build());

        // Gojo's and Sukuna's roles were registered further up, and their skills only here; both
        // share JujutsuService.useSkill with slots 0, 1 and 2.
        RoleSkill.register(bridge.raw(gojo),
                SreCompatibility.skill(AnsharIds.id("gojo_blue"), "skill.anshar.gojo_blue",
                        ctx -> JujutsuService.useSkill(ctx.player(), 0)).build(),
                SreCompatibility.skill(AnsharIds.id("gojo_purple"), "skill.anshar.gojo_purple",
                        ctx -> JujutsuService.useSkill(ctx.player(), 1)).build(),
                SreCompatibility.skill(AnsharIds.id("gojo_domain"), "skill.anshar.gojo_domain",
                        ctx -> JujutsuService.useSkill(ctx.player(), 2)).build());
        RoleSkill.register(bridge.raw(sukuna),
                SreCompatibility.skill(AnsharIds.id("sukuna_kai"), "skill.anshar.sukuna_kai",
                        ctx -> JujutsuService.useSkill(ctx.player(), 0)).build(),
                SreCompatibility.skill(AnsharIds.id("sukuna_hachi"), "skill.anshar.sukuna_hachi",
                        ctx -> JujutsuService.useSkill(ctx.player(), 1)).build(),
                SreCompatibility.skill(AnsharIds.id("sukuna_domain"), "skill.anshar.sukuna_domain",
                        ctx -> JujutsuService.useSkill(ctx.player(), 2)).build());

        // Wonder of U uses its own role subclass, registered with TMMRoles and then wrapped,
        // instead of bridge.registerRole.
        BridgeRole wonderOfU = bridge.wrapRole(TMMRoles.registerRole(new WonderOfUSreRole(
                AnsharRoleSpecs.WONDER_OF_U)));
        bridge.setRoleMaximum(wonderOfU, 1);
        RoleSkill.register(bridge.raw(wonderOfU),
                SreCompatibility.skill(AnsharIds.id("wonder_illusion"), "skill.anshar.wonder_illusion", ctx -> {
                    WonderOfUService.activateIllusion(ctx.player());
                    return true;
                }).build());

        BridgeRole subaru = bridge.registerRole(AnsharRoleSpecs.SUBARU);
        bridge.setRoleMaximum(subaru, 1);
        RoleSkill.register(bridge.raw(subaru),
                SreCompatibility.skill(AnsharIds.id("subaru_confide"), "skill.anshar.subaru_confide", ctx -> {
                    // Confide counts as used only if the caster's ability cooldown went up: a
                    // cooldown of 0 before and 200 after returns true, while an unchanged cooldown
                    // returns false.
                    int before = AnsharBridge.require().ability(ctx.player()).cooldown();
                    SubaruService.confide(ctx.player(), ctx.target());
                    return AnsharBridge.require().ability(ctx.player()).cooldown() > before;
                }).build(),
                SreCompatibility.skill(AnsharIds.id("subaru_accuse"), "skill.anshar.subaru_accuse", ctx -> {
                    // Turns the target UUID into a player through the server's player list; with
                    // no target, accuse is called with null.
                    class_3222 target = ctx.target() == null
                            ? null
                            : ctx.player().method_5682().method_3760().method_14602(ctx.target());
                    return SubaruService.accuse(ctx.player(), target);
                }).build());

        // Position in this array matters, because index 1 (BOMB_AGENT) and index 5 (SHEN_YING) get
        // their skills below; reordering the entries would attach those skills to the wrong roles.
        BridgeRole[] branchRoles = {
                bridge.wrapRole(TMMRoles.registerRole(new ShopSreRole(AnsharRoleSpecs.THUNDER_KING,
                        player -> List.of(
                                (ShopEntry) bridge.directShopEntry(AnItems.HOMEMADE_BOMB.method_7854(),
                                        SreConfigApplier.shopPrice(player, "homemade_bomb_price"), "TOOL"),
                                (ShopEntry) bridge.directShopEntry(bridge.grenade().method_7854(),
                                        SreConfigApplier.shopPrice(player, "real_grenade_price"), "TOOL"))))),
                bridge.registerRole(AnsharRoleSpecs.BOMB_AGENT),
                bridge.wrapRole(TMMRoles.registerRole(new ShopSreRole(AnsharRoleSpecs.MAGICIAN,
                        player -> List.of(
                                (ShopEntry) bridge.directShopEntry(AnItems.MAGICIAN_STICK.method_7854(),
                                        SreConfigApplier.shopPrice(player, "magician_wand_price"), "TOOL"))))),
                bridge.registerRole(AnsharRoleSpecs.WANDERER),
                bridge.wrapRole(TMMRoles.registerRole(new ShopSreRole(AnsharRoleSpecs.ARMS_DEALER,
                        player -> List.of(
                                (ShopEntry) bridge.shopEntryWithBuy(AnItems.MILITARY_SUPPLIES.method_7854(),
                                        SreConfigApplier.shopPrice(player, "arms_dealer_airdrop_price"), "TOOL",
                                        buyer -> AirdropEntity.create(buyer.method_37908(), buyer)))))),
                bridge.registerRole(AnsharRoleSpecs.SHEN_YING),
                bridge.registerRole(AnsharRoleSpecs.SKELETON),
                bridge.registerRole(AnsharRoleSpecs.PRESIDENT),
                bridge.wrapRole(TMMRoles.registerRole(new ShopSreRole(AnsharRoleSpecs.SAVAGE,
                        player -> List.of(
                                (ShopEntry) bridge.directShopEntry(SpearService.stack(),
                                        SreConfigApplier.shopPrice(player, "spear_price"), "WEAPON"))))),
        };
        // Each of the nine branch roles is capped at one player.
        for (BridgeRole role : branchRoles) {
            bridge.setRoleMaximum(role, 1);
        }
        // Index 1 is the BOMB_AGENT entry.
        RoleSkill.register(bridge.raw(branchRoles[1]),
                SreCompatibility.skill(AnsharIds.id("bomb_agent_boom"), "skill.anshar.bomb_agent_boom",
                        ctx -> FinalAgentService.deploy(ctx.player())).build());
        // Index 5 is the SHEN_YING entry.
        RoleSkill.register(bridge.raw(branchRoles[5]),
                SreCompatibility.skill(AnsharIds.id("shen_ying_launch"), "skill.anshar.shen_ying_launch",
                        ctx -> WindRiderService.release(ctx.player())).build());

        // The serial killer role receives the bridge itself in its constructor.
        BridgeRole serialKiller = bridge.wrapRole(TMMRoles.registerRole(
                new SerialKillerSreRole(
                        AnsharRoleSpecs.SERIAL_KILLER, bridge)));
        bridge.setRoleMaximum(serialKiller, 1);
        // Each SUBARU_IF spec becomes its own role, capped at one.
        for (var spec : AnsharRoleSpecs.SUBARU_IF) {
            bridge.setRoleMaximum(bridge.registerRole(spec), 1);
        }
        for (var spec : List.of(AnsharRoleSpecs.PRIESTESS, AnsharRoleSpecs.SCAVENGER, AnsharRoleSpecs.THE_ENTITY)) {
            bridge.setRoleMaximum(bridge.registerRole(spec), 1);
        }
        // Schemer entries are built per player by IdentityService and cast one by one to
        // ShopEntry.
        BridgeRole schemer = bridge.wrapRole(TMMRoles.registerRole(
                new ShopSreRole(AnsharRoleSpecs.SCHEMER,
                        player -> IdentityService.shopEntries(player).stream().map(entry -> (ShopEntry) entry).toList())));
        bridge.setRoleMaximum(schemer, 1);

        // One shop role per ReZeroRole value. Killer definitions list the killer shop first, then
        // their own item at definition.price, and buying that item runs ReZeroService.buy.
        for (var definition : ReZeroRole.values()) {
            BridgeRole rezeroRole = bridge.wrapRole(TMMRoles.registerRole(
                    new ShopSreRole(definition.spec(), player -> {
                        ArrayList<ShopEntry> entries = new ArrayList<>();
                        if (definition.killer) {
                            entries.addAll(SreCompatibility.killerShop(player));
                        }
                        entries.add((ShopEntry) bridge.shopEntryWithBuy(ReZeroItems.item(definition).method_7854(),
                                definition.price, "TOOL", buyer -> ReZeroService.buy(buyer, definition)));
                        return entries;
                    })));
            bridge.setRoleMaximum(rezeroRole, 1);
        }

        // Unlike the branch roles, Bandit prices are fixed numbers here and do not pass through
        // SreConfigApplier.shopPrice.
        BridgeRole bandit = bridge.wrapRole(TMMRoles.registerRole(
                new ShopSreRole(AnsharRoleSpecs.BANDIT,
                        player -> List.of(
                                (ShopEntry) bridge.directShopEntry(bridge.revolver().method_7854(), 175, "WEAPON"),
                                (ShopEntry) bridge.directShopEntry(bridge.knife().method_7854(), 275, "WEAPON"),
                                (ShopEntry) bridge.directShopEntry(bridge.crowbar().method_7854(), 25, "TOOL"),
                                (ShopEntry) bridge.directShopEntry(TMMItems.POISON_VIAL.method_7854(), 100, "TOOL")))));
        bridge.setRoleMaximum(bandit, 1);
        // Bandit shooters get FALSE for the revolver drop: the drop is the Bandit's own roll on
        // each shot (BanditService.fired). Everyone else gets PASS, leaving the result to other
        // listeners.
        AllowShootRevolverDrop.EVENT.register((shooter, target) -> {
            if (!BanditService.isBandit(shooter)) return io.wifi.starrailexpress.util.TrueFalseResult.PASS;
            // A Bandit that is not a class_3222 still gets FALSE, but fired is not called for it.
            if (shooter instanceof class_3222 banditShooter) BanditService.fired(banditShooter);
            return io.wifi.starrailexpress.util.TrueFalseResult.FALSE;
        });

        // The caretaker role (waygetter only) is registered first, so its tactic skill below finds it.
        SreCaretakerWiring.install(bridge);

        // Each entry's key names a role id and its value the skill id; roles not registered with
        // TMMRoles are skipped, so this loop has to come after all the role registration above.
        for (var entry : RoleTacticsService.SKILLS.entrySet()) {
            var tacticalRole = TMMRoles.getRole(AnsharIds.id(entry.getKey()));
            if (tacticalRole == null) continue;
            RoleSkill.register(tacticalRole,
                    SreCompatibility.skill(AnsharIds.id(entry.getValue()),
                            "skill.anshar." + entry.getValue(),
                            ctx -> RoleTacticsService.use(ctx.player())).noCastCCA(true).build());
        }

        // Jack's shop is the killer shop plus Ember Seed at 100 and Ember Urn at 150, rebuilt as a
        // fresh list on each call.
        BridgeRole jack = bridge.wrapRole(TMMRoles.registerRole(new ShopSreRole(
                AnsharRoleSpecs.JACK_O_BONNIE, player -> {
                    ArrayList<ShopEntry> entries = new ArrayList<>(SreCompatibility.killerShop(player));
                    entries.add((ShopEntry) bridge.directShopEntry(AnItems.EMBER_SEED.method_7854(), 100, "TOOL"));
                    entries.add((ShopEntry) bridge.directShopEntry(AnItems.EMBER_URN.method_7854(), 150, "TOOL"));
                    return entries;
                })));
        bridge.setRoleMaximum(jack, 1);
        RoleSkill.register(bridge.raw(jack),
                SreCompatibility.skill(AnsharIds.id("jack_ignite"), "skill.anshar.jack_ignite",
                        ctx -> JackOBonnieService.ignite(ctx.player())).noCastCCA(true).build());

        // Can only roll when enabled in the config and given a positive role weight.
        BUCKSHOT_GAMBLER = bridge.registerRole(AnsharRoleSpecs.BUCKSHOT_GAMBLER);
        // Instinct is set from the config once, at registration time.
        bridge.raw(BUCKSHOT_GAMBLER).setCanUseInstinct(
                net.welbero.anshar.config.AnsharConfig.get().buckshot_gambler.enable_gambler_instinct);
        // Maximum is 1 only when the gambler is enabled and its weight is positive; enabled with
        // weight 0 gives 0.
        bridge.setRoleMaximum(BUCKSHOT_GAMBLER,
                net.welbero.anshar.config.AnsharConfig.get().buckshot_gambler.enable
                        && net.welbero.anshar.config.AnsharRoleConfig.weightOf("buckshot_gambler") > 0 ? 1 : 0);
        RoleSkill.register(bridge.raw(BUCKSHOT_GAMBLER),
                SreCompatibility.skill(AnsharIds.id("gambler_skill_start_gamble"),
                        "anshar.gambler.ability.start_gamble",
                        ctx -> {
                            // With no target the skill fails. A negative result from
                            // GamblerService.start also counts as failure, and 0 or more as
                            // success.
                            if (ctx.target() == null) return false;
                            return GamblerService.start(ctx.player(), ctx.target()) >= 0;
                        })
                        .noCastCCA(true)
                        .build());

        // Both Springtrap entries are built once here and shared by every shop call.
        ShopEntry springtrapMeleeEntry = (ShopEntry) bridge.directShopEntry(
                AnItems.SPRINGTRAP_MELEE.method_7854(), 300, "TOOL");
        // Because of the && short-circuit, the axe is inserted only after canPurchase passes; the
        // purchase result is false if either step fails.
        ShopEntry springtrapAxeEntry = (ShopEntry) bridge.shopEntryWithBuy(
                AnItems.SPRINGTRAP_THROWING_AXE.method_7854(), 200, "WEAPON",
                player -> SpringtrapThrowingAxe.canPurchase(player)
                        && ShopDelivery.insert(player, AnItems.SPRINGTRAP_THROWING_AXE.method_7854()));
        // With a non-null player, field_9236 true on the world and the throwing axe disabled, only
        // the melee entry is offered. In every other case, a null player included, both are.
        var springtrapRole = TMMRoles.registerRole(new ShopSreRole(
                AnsharRoleSpecs.SPRINGTRAP,
                player -> player != null && player.method_37908().field_9236
                        && !SpringtrapWorldComponent.KEY.get(player.method_37908()).isThrowingAxeEnabled()
                        ? List.of(springtrapMeleeEntry)
                        : List.of(springtrapMeleeEntry, springtrapAxeEntry)));
        // This is the raw TMMRoles role, so instinct is switched off directly and the native
        // Springtrap instinct is disabled as well.
        springtrapRole.setCanUseInstinct(false);
        SreCompatibility.disableNativeSpringtrapInstinct(springtrapRole);
        BridgeRole springtrap = bridge.wrapRole(springtrapRole);
        // The skill is registered on the raw role, with the same handler always passing 1 and
        // returning true.
        RoleSkill.register(springtrapRole,
                SreCompatibility.skill(AnsharIds.id("springtrap_ability"), "key.anshar.springtrap_ability", ctx -> {
                    SpringtrapService.onAbilityKey(ctx.player(), 1);
                    return true;
                }).build());
        // A maximum of 0, matching what the gambler receives when it is turned off in config.
        bridge.setRoleMaximum(springtrap, 0);

        BridgeRole ghoul = bridge.registerRole(AnsharRoleSpecs.GHOUL);
        bridge.setRoleMaximum(ghoul, 1);
        RoleSkill.register(bridge.raw(ghoul),
                SreCompatibility.skill(AnsharIds.id("ghoul_eat"), "skill.anshar.ghoul_eat", ctx -> {
                    class_3222 player = ctx.player();
                    // Nearest body crossed by the 3-block view ray.
                    class_243 eye = player.method_33571();
                    // The segment runs from the eye position 3 units along the look vector.
                    class_243 end = eye.method_1019(player.method_5828(1.0f).method_1021(3.0));
                    // Candidates lie inside the player's box grown by 3, must be player bodies,
                    // and must have a box, grown by 0.2, that the segment crosses. The one that is
                    // minimal by player::method_5858 is chosen.
                    var nearestBody = player.method_51469().method_8333(
                            player, player.method_5829().method_1014(3.0),
                            entity -> AnsharBridge.require().isPlayerBody(entity)
                                    && entity.method_5829().method_1014(0.2).method_992(eye, end).isPresent())
                            .stream()
                            .min(java.util.Comparator.comparingDouble(player::method_5858));
                    // With no body found the skill returns false and nothing is consumed.
                    return nearestBody.map(body -> AnsharBodyInteraction.consumeBody(player, body)).orElse(false);
                }).build());

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Anything that is not a player body, or a player that is not a class_3222, gets
            // field_5811 straight away.
            if (!AnsharBridge.require().isPlayerBody(entity) || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            BridgeWorld game = AnsharBridge.require().world(world);
            // Ghoul is checked before President, and each returns field_5812 only when its body
            // action succeeds.
            if (game.isRole(player, AnsharRolesBridge.GHOUL)) {
                return AnsharBodyInteraction.consumeBody(serverPlayer, entity) ? class_1269.field_5812 : class_1269.field_5811;
            }
            if (game.isRole(player, AnsharRolesBridge.PRESIDENT)) {
                return AnsharBodyInteraction.investigateBody(serverPlayer, entity) ? class_1269.field_5812 : class_1269.field_5811;
            }
            // A Wanderer reports seeing the body, as its anshar:wanderer payload does.
            if (game.isRole(player, AnsharRolesBridge.WANDERER)) SreNetworking.unlockWanderer(serverPlayer, new WandererC2SPacket(entity.method_5667()));
            return class_1269.field_5811;
        });

        // 7. Roles, shop, game modes.
        AnsharRolesBridge.init();
        SreConfigApplier.initialize();
        SreSpecialGameModes.initialize();

        // 8. Shared hook wiring, then the SRE-specific overrides of it.
        AnsharHookWiring.installShared();

        // These assignments come after installShared, so any value it put in these fields is
        // replaced.
        AnsharHooks.ROOM_KEY = player -> {
            // A fresh key stack is made on each call. A player with a room, for example room 7,
            // gets one line "Room 7" styled with 0xFF8C00; a player without one gets the plain
            // key.
            class_1799 key = AnsharBridge.require().key().method_7854();
            Integer room = GameUtils.roomToPlayer.get(player.method_5667());
            if (room != null) {
                key.method_57379(class_9334.field_49632, new class_9290(List.of(
                        class_2561.method_43470("Room " + room).method_27694(s -> s.method_10978(false).method_36139(0xFF8C00)))));
            }
            return key;
        };

        AnsharHooks.ROUND_PRESENTATION = (serverWorld, message) -> {
            for (class_3222 p : serverWorld.method_18456()) {
                // A new packet is built for each player and sent only if that player can receive
                // it; the sound plays for every player regardless.
                BroadcastMessageS2CPacket broadcast = new BroadcastMessageS2CPacket(message);
                if (ServerPlayNetworking.canSend(p, broadcast.method_56479())) {
                    ServerPlayNetworking.send(p, broadcast);
                }
                p.method_17356(TMMSounds.ITEM_PSYCHO_ARMOUR, class_3419.field_15250, 0.65f, 0.8f);
            }
        };

        // Gambler cleanup runs first, before the new role is added and the ModdedRoleAssigned
        // event fires with the raw role.
        AnsharHooks.CHANGE_ROLE = (player, newRole) -> {
            GamblerService.onRoleLost(player);
            AnsharBridge.require().world(player.method_37908()).addRole(player, newRole);
            ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, bridge.raw(newRole));
            // Fated showdown is told about the manual assignment only outside Springtrap mode.
            if (!SreSpecialGameModes.isSpringtrapMode(player.method_37908())) {
                FatedShowdownService.onManualRoleAssigned(player, newRole);
            }
        };

        // 9. Lifecycle + per-tick services.
        MeetingStartEvent.EVENT.register((world, caller) -> GamblerService.onMeeting(world));
        // Meeting start and end, and game end, each hand gambler state to GamblerService.
        MeetingEndEvent.EVENT.register(GamblerService::onMeetingEnd);
        OnGameEnd.EVENT.register((world, game) -> GamblerService.resetRound(world));
        // At round start, win state, SCP-049 and gambler state and Rem components are reset before
        // the Rem bond notices are delivered.
        OnGameStarted.EVENT.register(world -> {
            net.welbero.anshar.AnsharCustomWin.resetRound(world);
            for (class_3222 player : world.method_18456()) {
                Scp049Component.KEY.get(player).reset();
            }
            GamblerService.resetRound(world);
            for (class_3222 player : world.method_18456()) {
                net.welbero.anshar.component.RemComponent.KEY.get(player).reset();
            }
            RemService.deliverBondNotices(world);
            // In Springtrap mode the showdown is stopped and reset, and the early return skips
            // initializeRound.
            if (SreSpecialGameModes.isSpringtrapMode(world)) {
                FatedShowdownService.stop(world, false, "springtrap_mode");
                net.welbero.anshar.component.FatedShowdownWorldComponent.KEY.get(world).resetRound();
                return;
            }
            // Only players that pass isPlayerAliveAndSurvival take part in the showdown round.
            var selectedPlayers = world.method_18456().stream()
                    .filter(AnsharBridge.require()::isPlayerAliveAndSurvival)
                    .toList();
            FatedShowdownService.initializeRound(world, selectedPlayers);
        });
        // Per-tick services run at the end of every server tick, whether or not a game is running
        // here.
        ServerTickEvents.END_SERVER_TICK.register(FatedShowdownService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(GamblerService::tickServer);
        ServerLifecycleEvents.SERVER_STOPPING.register(GamblerService::stopServer);
        // Each disconnect is passed to the gambler, showdown and Regulus services through separate
        // listeners.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> GamblerService.onDisconnect(h.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> FatedShowdownService.onDisconnect(h.method_32311()));
        // A joining player is sent the current showdown state.
        ServerPlayConnectionEvents.JOIN.register((h, sender, s) -> FatedShowdownService.syncTo(h.method_32311()));
        ServerMessageEvents.CHAT_MESSAGE.register((msg, sender, params) ->
                WonderOfUService.handlePublicMessage(sender, msg.method_44862()));
        // blockForbiddenSpeech returning true cancels the message, because the listener returns
        // its negation.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((msg, player, params) ->
                !SubaruService.blockForbiddenSpeech(player, msg.method_44862()));
        // Command messages go through the same check, using the player taken from the command
        // source.
        ServerMessageEvents.ALLOW_COMMAND_MESSAGE.register((message, source, params) ->
                !SubaruService.blockForbiddenSpeech(source.method_44023(), message.method_44862()));
        ServerTickEvents.END_SERVER_TICK.register(SubaruService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(RemService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(KiraService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(RegulusService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(LawlietInvestigation::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(JujutsuService::tickServer);
        ServerTickEvents.END_SERVER_TICK.register(
                net.welbero.anshar.SixEyesPerceptionService::tickServer);
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> RegulusService.onPlayerDisconnect(h.method_32311()));
        // Caretaker handling runs first; for TATTLETAIL_CARETAKER the branch handler is skipped.
        bridge.onRoleAssigned((player, role) -> {
            SreCaretakerWiring.handleRoleAssigned(player, role);
            if (role == AnsharRolesBridge.TATTLETAIL_CARETAKER) return;
            AnsharRoleBranches.handleRoleAssigned(player, role);
        });
        bridge.onRoleRemoved((player, role) -> SreCaretakerWiring.handleRoleRemoved(player, role));

        // 10. Kill interception: confirm-kill flow + veto pipeline.
        bridge.onAllowPlayerDeath((victim, killer, identifier) ->
                SreKillPipeline.confirmKill(victim, killer, identifier) && AnsharDeathGate.allowDeath(victim, killer, identifier));
        SreCompatibility.registerDeathCompleted();

        // Reached only when both guards passed and all of the registration above has run.
        LOGGER.info("[anshar-sre] SREBridge installed: {}", bridge.platform());
    }

}
