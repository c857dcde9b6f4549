/*
 * Runs the Springtrap role on the server. It registers Fabric callbacks for attacks, damage, item
 * use, block use, disconnects and server stop, plus a per-tick loop that drives escape mode, traps
 * and the win checks. Round state lives per world in SpringtrapWorldComponent: the recorded
 * Springtrap UUID, escape mode, frenzy, traps, stuns, cooldowns and the G buff timer. The only map
 * held here throttles attack sounds. triggerEscapeMode starts a round's event, the item, key and
 * dash handlers act only while isEscapeModeActive reports true, and tickServer resets the round
 * once the game status leaves ACTIVE or STARTING.
 */
package net.welbero.anshar;

import com.flooferland.waygetter.systems.NoiseTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.presentation.PresentationEvents;
import net.welbero.anshar.presentation.PresentationNoticePolicy;
import net.welbero.anshar.presentation.SpringtrapAction;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public final class SpringtrapService {
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar");
    /**
     * Set by the first init call; later calls return at once, so callbacks are never registered
     * twice.
     */
    private static boolean initialized;
    /**
     * Maps a player UUID to that player's field_6012 counter value when their last attack sound
     * played. An entry is dropped when the player goes out, and the whole map empties when the
     * server stops.
     */
    private static final Map<UUID, Integer> LAST_ATTACK_SOUND = new HashMap<>();

    private SpringtrapService() {
    }

    /**
     * Registers every callback and the end-tick handler; the initialized guard makes repeat calls
     * do nothing.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> SpringtrapCommands.register(dispatcher));
        SpringtrapChaseService.initialize();
        // Movement state and the sound throttle are keyed by UUID rather than by world, so both
        // are emptied when the server stops to keep nothing from carrying into the next start.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SpringtrapMovementService.clear();
            LAST_ATTACK_SOUND.clear();
        });
        AttackEntityCallback.EVENT.register((player, world, hand, target, hit) -> {
            // Only a class_3222 attacker who holds the role, passes method_5805 and fails
            // method_7325 gets the attack sound and the ATTACK presentation event. The callback
            // adds these extras and returns the same value as the block callback's do-nothing
            // path.
            if (player instanceof class_3222 attacker && isSpringtrap(attacker) && attacker.method_5805() && !attacker.method_7325()) {
                playAttackSound(attacker);
                PresentationEvents.action(attacker, SpringtrapAction.ATTACK, hand);
            }
            return class_1269.field_5811;
        });
        // Returns false, refusing the damage, only when the entity is a player for whom
        // isProtectedVictim holds, which is the recorded Springtrap while isEscapeModeActive is
        // true; every other entity and player is allowed through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof class_1657 player) || !isProtectedVictim(player));
        // Dispatches on the held stack in a fixed order: trap placer, dash core, then the bridge's
        // bat item. Other stacks get method_22430, the same result each handler returns when its
        // role and escape-mode checks fail.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_31574(AnItems.SPRINGTRAP_TRAP_PLACER)) {
                return handleTrapPlacerUse(player, world, stack);
            }
            if (stack.method_31574(AnItems.SPRINGTRAP_DASH_CORE)) {
                return handleDashCoreUse(player, world, stack);
            }
            if (stack.method_31574(AnsharBridge.require().bat())) {
                return handleBatUse(player, world, stack);
            }
            return class_1271.method_22430(stack);
        });
        // Lets a frenzied Springtrap holding the bat or the melee item act on a door when the door
        // config is on. The && chain short-circuits, so bridge.pryDoor is called only after every
        // other check has passed, and its result decides whether the door branch runs.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            var bridge = AnsharBridge.require();
            var held = player.method_5998(hand);
            if (player instanceof class_3222 serverPlayer
                    && !player.method_7325() && isSpringtrap(player)
                    && SpringtrapWorldComponent.KEY.get(world).isFrenzied(player.method_5667())
                    && AnsharConfig.get().springtrap.springtrap_frenzy_break_door
                    && (held.method_31574(bridge.bat()) || held.method_31574(AnItems.SPRINGTRAP_MELEE))
                    && world.method_8505(player, hitResult.method_17777())
                    && bridge.pryDoor(serverPlayer, hand, hitResult)) {
                PresentationEvents.action(serverPlayer, SpringtrapAction.DOOR, hand);
                // Each of the three sounds is gated separately on suppressAbilityEffects, while
                // the noise of 4 and the field_21466 result apply either way.
                if (!WatheExtendedCompat.suppressAbilityEffects()) {
                world.method_8396(null, hitResult.method_17777(), AnsharSounds.SPRINGTRAP_BREAK_DOOR, class_3419.field_15248, 0.9f, 1.0f);
                }
                if (!WatheExtendedCompat.suppressAbilityEffects()) {
                world.method_8396(null, hitResult.method_17777(), class_3417.field_14742, class_3419.field_15245, 0.5f, 0.8f);
                }
                if (!WatheExtendedCompat.suppressAbilityEffects()) {
                world.method_8396(null, hitResult.method_17777(), class_3417.field_24065, class_3419.field_15245, 0.35f, 0.65f);
                }
                addNoise(serverPlayer, 4f);
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        });
        // tickServer runs once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(SpringtrapService::tickServer);
        // A disconnect goes through onPlayerOut, which releases escape mode if the leaving player
        // was the recorded Springtrap.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerOut(handler.method_32311()));
    }

    /**
     * Returns early unless Springtrap is enabled and the bridge reports Springtrap mode for the
     * player's world. Otherwise it gives a bat, adds a crowbar only when door breaking is
     * configured, shows two overlay hints and calls triggerEscapeMode, which ignores a second call
     * in the same round.
     */
    public static void initializeRole(class_3222 player) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap) return;
        if (!AnsharBridge.require().isSpringtrapMode(player.method_37908())) return;
        var bridge = AnsharBridge.require();
        player.method_7270(bridge.bat().method_7854());
        if (config.springtrap_frenzy_break_door) {
            player.method_7270(bridge.crowbar().method_7854());
        }
        player.method_7353(class_2561.method_43471("hint.anshar.springtrap.break_door"), true);
        player.method_7353(class_2561.method_43471("hint.anshar.springtrap.detect_range"), true);
        triggerEscapeMode(player);
    }

    /**
     * Starts escape mode at most once per round: isTriggeredThisRound stops repeats, and
     * beginEscapeMode records this player as the Springtrap. The transform sound reaches every
     * listed player. The chat and title announcement need the config flag, and
     * PresentationNoticePolicy.allows must pass for all three texts. Afterwards the round timer is
     * reset through the bridge and noise 8 is added.
     */
    public static void triggerEscapeMode(class_3222 player) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap) return;
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (component.isTriggeredThisRound()) return;
        component.beginEscapeMode(player.method_5667());
        PhotonVisuals.event(player, FxPhase.EVENT);
        int stay = PresentationNoticePolicy.totalTicks(config.springtrap_event_popup_ticks);
        class_2561 message = class_2561.method_43471("broadcast.anshar.springtrap.event");
        class_2561 title = class_2561.method_43471("title.anshar.springtrap.event.main");
        class_2561 subtitle = class_2561.method_43471("title.anshar.springtrap.event.subtitle");
        boolean announce = config.springtrap_event_announcement
                && PresentationNoticePolicy.allows(message.getString())
                && PresentationNoticePolicy.allows(title.getString())
                && PresentationNoticePolicy.allows(subtitle.getString());
        if (announce) {
            player.method_5682().method_3760().method_43514(message, false);
        }
        for (class_3222 target : player.method_5682().method_3760().method_14571()) {
            target.method_17356(AnsharSounds.SPRINGTRAP_TRANSFORM, class_3419.field_15248, 1.0f, 1.0f);
            if (announce) {
                // The three timing values are 10, stay minus 20, and 10, so they sum back to stay;
                // a stay of 100 sends 10, 80, 10.
                target.field_13987.method_14364(new class_5905(10, stay - 20, 10));
                target.field_13987.method_14364(new class_5904(title));
                target.field_13987.method_14364(new class_5903(subtitle));
            }
        }
        AnsharBridge.require().resetRoundTime(player.method_37908());
        addNoise(player, 8f);
        LOGGER.info("[anshar] Springtrap escape mode triggered by {}", player.method_7334().getName());
    }

    /**
     * Always drops the player's movement state and sound-throttle entry. Escape mode ends only
     * when this player is the recorded Springtrap and escape mode is on, and buffs are cleared
     * first only for a class_3222.
     */
    public static void onPlayerOut(class_1657 player) {
        SpringtrapMovementService.remove(player.method_5667());
        LAST_ATTACK_SOUND.remove(player.method_5667());
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (component.isEscapeMode() && player.method_5667().equals(component.getSpringtrapUuid())) {
            if (player instanceof class_3222 serverPlayer) {
                clearSpringtrapBuffs(serverPlayer);
            }
            component.endEscapeMode();
            LOGGER.info("[anshar] Springtrap out; escape mode released");
        }
    }

    /**
     * Ignores a null or non-Springtrap killer. Otherwise it plays the throttled attack sound and,
     * for a non-null victim in a class_3218 world with effects not suppressed, shows a hit effect
     * at the victim's position.
     */
    public static void onPlayerKill(class_1657 killer, class_1657 victim) {
        if (killer == null || !isSpringtrap(killer)) return;
        class_1937 world = killer.method_37908();
        playAttackSound(killer);
        if (victim != null && world instanceof class_3218 serverWorld
                && !WatheExtendedCompat.suppressAbilityEffects()) {
            PhotonVisuals.effect(serverWorld, victim.method_19538(), "springtrap", 0x879245, 2, FxPhase.HIT, 28, 0.7f);
        }
    }

    /**
     * Uses AnsharBridge.get with a null check rather than require, so a missing bridge, an
     * unregistered SPRINGTRAP role or a null player gives false.
     */
    public static boolean isSpringtrap(class_1657 player) {
        return player != null
                && AnsharRolesBridge.SPRINGTRAP != null
                && AnsharBridge.get() != null
                && AnsharBridge.get().world(player.method_37908()).isRole(player, AnsharRolesBridge.SPRINGTRAP);
    }

    /**
     * Asks the component whether the recorded Springtrap UUID is frenzied. Escape mode with frenzy
     * off therefore reports false here, which closes every ability gated on this method as well as
     * the damage protection.
     */
    public static boolean isEscapeModeActive(class_1937 world) {
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(world);
        return component.isFrenzied(component.getSpringtrapUuid());
    }

    /**
     * Only the role holder recorded as the Springtrap, during escape mode, may change frenzy;
     * false tells the caller nothing was done. The transform sound plays only on an off-to-on
     * change. Turning frenzy off removes buffs and movement state. True is returned even when
     * frenzy was already as requested.
     */
    public static boolean setFrenzy(class_3222 player, boolean enabled) {
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (!isSpringtrap(player) || !component.isEscapeMode() || !player.method_5667().equals(component.getSpringtrapUuid())) {
            return false;
        }
        boolean wasFrenzied = component.isFrenzied(player.method_5667());
        component.setFrenzy(enabled);
        if (enabled && !wasFrenzied && !WatheExtendedCompat.suppressAbilityEffects()) {
            player.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_TRANSFORM, class_3419.field_15248, 1.0f, 1.0f);
        }
        if (!enabled) {
            clearSpringtrapBuffs(player);
            SpringtrapMovementService.remove(player.method_5667());
        }
        return true;
    }

    public static void playAttackSound(class_1657 player) {
        if (!(player instanceof class_3222 attacker) || !isSpringtrap(player) || WatheExtendedCompat.suppressAbilityEffects()) return;
        // at most one attack sound every 4 ticks per player
        Integer previous = LAST_ATTACK_SOUND.get(player.method_5667());
        // Example: the last sound was at counter 100. At 103 the gap is 3 and nothing plays; at
        // 104 the sound plays and 104 is stored. A counter below the stored value skips the gap
        // test and plays.
        if (previous != null && player.field_6012 >= previous && player.field_6012 - previous < 4) return;
        LAST_ATTACK_SOUND.put(player.method_5667(), player.field_6012);
        attacker.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_ATTACK, class_3419.field_15248, 1.0f, 1.0f);
    }

    /**
     * True only while isEscapeModeActive holds and the player is the recorded Springtrap; the
     * ALLOW_DAMAGE callback uses it to refuse damage to that one player.
     */
    public static boolean isProtectedVictim(class_1657 player) {
        if (!isEscapeModeActive(player.method_37908())) return false;
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        return player.method_5667().equals(component.getSpringtrapUuid());
    }

    /**
     * Detection needs the horizontal distance to be within the configured range rounded to an int,
     * and a height difference of at most 4 blocks. Null players, the Springtrap itself and
     * ScavengerService.hidden targets are never detected. Example: a range of 12.4 rounds to 12,
     * and a target 9 blocks off on both X and Z is sqrt(162), about 12.73, away, so it is missed.
     */
    public static boolean canDetect(class_3222 springtrap, class_1657 target) {
        if (springtrap == null || target == null || springtrap == target || ScavengerService.hidden(target)) return false;
        int range = (int) Math.round(AnsharNumericConfig.value("springtrap_detect_range"));
        double dx = target.method_23317() - springtrap.method_23317();
        double dz = target.method_23321() - springtrap.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > range) return false;
        double dy = Math.abs(target.method_23318() - springtrap.method_23318());
        if (dy > 4.0) return false;
        return true;
    }

    /**
     * Works only during escape mode. The cap compares the world's total trap count, from every
     * owner, with springtrap_trap_max_count. At the cap the player gets a tip and method_22431 is
     * returned with the stack untouched. Otherwise the trap is added, one item is consumed, noise
     * 2 is added, and an effect and a sound play at the trap.
     */
    private static class_1271<class_1799> handleTrapPlacerUse(class_1657 player, class_1937 world, class_1799 stack) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(world)) {
            return class_1271.method_22430(stack);
        }
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(world);
        if (component.traps().size() >= config.springtrap_trap_max_count) {
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("tip.anshar.springtrap.trap_max"), true);
            }
            return class_1271.method_22431(stack);
        }
        class_2338 pos = trapPlacementPos(player);
        component.addTrap(pos, player.method_5667());
        stack.method_57008(1, player);
        if (player instanceof class_3222 serverPlayer) {
            addNoise(serverPlayer, 2f);
        }
        if (world instanceof class_3218 serverWorld) {
            PhotonVisuals.effect(serverWorld, class_243.method_24953(pos), "springtrap", 0x879245, 5, FxPhase.HIT, 20, 0.6f);
            serverWorld.method_8396(null, pos, AnsharSounds.SPRINGTRAP_TRAP_PLACE, class_3419.field_15245, 1.0f, 0.7f);
        }
        return class_1271.method_29237(stack, world.method_8608());
    }

    /**
     * Adds only the X and Z parts of 1.6 times the look vector to the player's position, so the
     * height stays at the player's own level. If the floored block there fails method_26215, the
     * block above is used instead. Example: at (10.2, 64, 5.5) with a look of (1, 0, 0), the
     * target is (11.8, 64, 5.5) and the block is (11, 64, 5).
     */
    private static class_2338 trapPlacementPos(class_1657 player) {
        class_243 look = player.method_5720().method_1021(1.6);
        class_243 target = player.method_19538().method_1031(look.method_10216(), 0.0, look.method_10215());
        class_2338 pos = new class_2338((int) Math.floor(target.field_1352), (int) Math.floor(target.field_1351), (int) Math.floor(target.field_1350));
        if (player.method_37908().method_8320(pos).method_26215()) {
            return pos;
        }
        return pos.method_10084();
    }

    /**
     * Works only during escape mode. It passes 0.5 to reduceDashCooldown for this player, applies
     * a class_1293 lasting secondsToTicks(20) at amplifier 0, and consumes one item.
     */
    private static class_1271<class_1799> handleDashCoreUse(class_1657 player, class_1937 world, class_1799 stack) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(world)) {
            return class_1271.method_22430(stack);
        }
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(world);
        component.reduceDashCooldown(player.method_5667(), 0.5);
        player.method_6092(new class_1293(class_1294.field_5904, AnsharBalance.secondsToTicks(20), 0, false, false, true));
        stack.method_57008(1, player);
        return class_1271.method_29237(stack, world.method_8608());
    }

    /**
     * When world.method_8608() is true it returns at once, so the raycast and kill run only on the
     * other side. The cooldown defaults to 20 ticks and is replaced by any value
     * watheMeleeCooldown finds. While the bat is already on cooldown, the player gets a tip and no
     * kill happens. With no target in reach, nothing happens and the same result is returned.
     */
    private static class_1271<class_1799> handleBatUse(class_1657 player, class_1937 world, class_1799 stack) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(world)) {
            return class_1271.method_22430(stack);
        }
        if (world.method_8608()) return class_1271.method_29237(stack, true);
        if (player instanceof class_3222 attacker) {
            class_1657 target = raycastPlayer(attacker);
            if (target != null) {
                int cooldown = 20;
                Integer tableCooldown = watheMeleeCooldown(attacker);
                if (tableCooldown != null) cooldown = tableCooldown;
                if (attacker.method_7357().method_7904(AnsharBridge.require().bat())) {
                    attacker.method_7353(class_2561.method_43471("tip.anshar.springtrap.bat_cooldown"), true);
                    return class_1271.method_29237(stack, false);
                }
                // Defences are stripped before killPlayer runs, and the cooldown is set only after
                // the kill.
                AnsharBridge.require().stripDefenses(target);
                AnsharBridge.require().killPlayer(target, true, attacker, AnsharIds.id("springtrap_bat"));
                attacker.method_7357().method_7906(AnsharBridge.require().bat(), cooldown);
                playAttackSound(attacker);
                PresentationEvents.action(attacker, SpringtrapAction.ATTACK, class_1268.field_5808);
                addNoise(attacker, 4f);
                return class_1271.method_29237(stack, false);
            }
        }
        return class_1271.method_29237(stack, false);
    }

    private static class_1657 raycastPlayer(class_3222 attacker) {
        // Reach is 4 blocks: the nearest other player along the look ray that the attacker can
        // see and that is alive in survival.
        class_243 eye = attacker.method_33571();
        class_243 reach = attacker.method_5828(1.0F).method_1021(4.0);
        // The candidate box is the attacker's bounding box stretched along the reach vector and
        // grown by 1 on every side, so the search covers the whole segment.
        class_3966 hit = class_1675.method_18075(attacker, eye, eye.method_1019(reach), attacker.method_5829().method_18804(reach).method_1014(1.0),
                entity -> entity instanceof class_1657 target && AnsharBridge.require().isPlayerAliveAndSurvival(target) && attacker.method_6057(target), 16.0);
        return hit == null ? null : (class_1657) hit.method_17782();
    }

    /**
     * Null means the default applies. That happens on the StarRailExpress platform, when the
     * facade throws anything, when the table is not a Map, and when the bat has no Integer entry.
     */
    private static Integer watheMeleeCooldown(class_3222 attacker) {
        if (AnsharPlatform.isStarRailExpress()) {
            return null;
        }
        try {
            Object table = SpringtrapWatheFacade.itemCooldownTable();
            Object item = SpringtrapWatheFacade.batItem();
            if (table instanceof Map<?, ?> map) {
                Object value = map.get(item);
                if (value instanceof Integer integer) {
                    return integer;
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * Modifier ids looked up on two attributes. maintainGBuff removes them once the buff has
     * ended, and clearSpringtrapBuffs removes them in every case. The speed id is public; the jump
     * id is private.
     */
    public static final class_2960 G_BUFF_SPEED_ID = AnsharIds.id("springtrap_g_speed");
    private static final class_2960 G_BUFF_JUMP_ID = AnsharIds.id("springtrap_g_jump");

    /**
     * Key 2 toggles between highlight and buff mode, with a tip and a sound. Key 1 uses the
     * selected mode, and any other key does nothing. Each mode needs its own cooldown ready and
     * marks it before acting. recordSkillRelease is reached only by a successful key 1 use, never
     * by a toggle or a cooldown refusal.
     */
    public static void onAbilityKey(class_3222 player, int key) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(player.method_37908())) return;
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (key == 2) {
            component.toggleHighlightMode();
            player.method_7353(class_2561.method_43471(component.isHighlightMode() ? "tip.anshar.springtrap.mode_highlight" : "tip.anshar.springtrap.mode_buff"), true);
            if (!WatheExtendedCompat.suppressAbilityEffects()) {
            player.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_IDLE, class_3419.field_15251, 0.6f, 1.4f);
            }
            return;
        }
        if (key != 1) return;
        if (component.isHighlightMode()) {
            if (!component.canUseGHighlight(player.method_5667())) {
                player.method_7353(class_2561.method_43471("tip.anshar.springtrap.cooldown"), true);
                return;
            }
            component.markGHighlightUsed(player.method_5667(), AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS));
            int duration = AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS);
            // Every player in the server's player list except the user gets the effect for the
            // highlight duration.
            for (class_3222 other : player.method_5682().method_3760().method_14571()) {
                if (!other.method_5667().equals(player.method_5667())) {
                    other.method_6092(new class_1293(class_1294.field_5912, duration, 0, true, false));
                }
            }
            if (!WatheExtendedCompat.suppressAbilityEffects()) {
            player.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_TRAP_TRIGGER, class_3419.field_15251, 1.0f, 1.0f);
            }
        } else {
            if (!component.canUseGBuff(player.method_5667())) {
                player.method_7353(class_2561.method_43471("tip.anshar.springtrap.cooldown"), true);
                return;
            }
            component.markGBuffUsed(player.method_5667(), AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS));
            // applyGBuff takes its duration from gBuffRemainingTicks, so startGBuff runs first.
            component.startGBuff(AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_G_BUFF_DURATION_SECONDS));
            applyGBuff(player);
            if (!WatheExtendedCompat.suppressAbilityEffects()) {
            player.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_DASH, class_3419.field_15251, 1.0f, 1.2f);
            }
        }
        AnsharHooks.recordSkillRelease(player);
    }

    /**
     * The duration is the component's remaining G buff ticks, so the effect never outlasts the
     * timer; at zero or below, nothing is applied.
     */
    private static void applyGBuff(class_3222 player) {
        int duration = SpringtrapWorldComponent.KEY.get(player.method_37908()).gBuffRemainingTicks();
        if (duration <= 0) return;
        player.method_6092(new class_1293(class_1294.field_5904, duration, 0, true, false, true));
    }

    /**
     * While the buff is active, it is reapplied every 40 world ticks to match the remaining time.
     * Once it is inactive, each of the two modifiers is removed only if present.
     */
    private static void maintainGBuff(class_3222 player, SpringtrapWorldComponent component) {
        if (component.isGBuffActive()) {
            if (player.method_37908().method_8510() % 40L == 0L) {
                applyGBuff(player);
            }
            return;
        }
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed != null && speed.method_6199(G_BUFF_SPEED_ID) != null) {
            speed.method_6200(G_BUFF_SPEED_ID);
        }
        class_1324 jump = player.method_5996(class_5134.field_23728);
        if (jump != null && jump.method_6199(G_BUFF_JUMP_ID) != null) {
            jump.method_6200(G_BUFF_JUMP_ID);
        }
    }

    /**
     * Removes both modifiers and three status effects without checking whether they are present.
     * It runs when frenzy is turned off, when the Springtrap goes out, when the Springtrap no
     * longer passes the per-tick checks, when the game leaves ACTIVE or STARTING, and after a
     * kill-all win.
     */
    private static void clearSpringtrapBuffs(class_3222 player) {
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed != null) {
            speed.method_6200(G_BUFF_SPEED_ID);
        }
        class_1324 jump = player.method_5996(class_5134.field_23728);
        if (jump != null) {
            jump.method_6200(G_BUFF_JUMP_ID);
        }
        player.method_6016(class_1294.field_5904);
        player.method_6016(class_1294.field_5913);
        player.method_6016(class_1294.field_5912);
    }

    /**
     * Moves the player a short horizontal distance along the look direction, with Y zeroed and the
     * vector normalised. The cooldown is marked before the path is tested, so a dash blocked on
     * its first step returns false yet still starts springtrap_dash_cooldown.
     */
    public static boolean dash(class_3222 player) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(player.method_37908())) return false;
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (!component.canDash(player.method_5667())) return false;
        component.markDashed(player.method_5667(), config.springtrap_dash_cooldown);
        class_3218 world = player.method_51469();
        class_243 direction = player.method_5720().method_18805(1.0, 0.0, 1.0).method_1029();
        class_243 position = player.method_19538();
        double step = 0.2;
        double traveled = 0.0;
        double maxDistance = 3.0;
        // advance in small steps until a solid block or another entity blocks the way
        while (traveled + step <= maxDistance) {
            class_243 next = position.method_1019(direction.method_1021(step));
            class_2338 headPos = new class_2338((int) Math.floor(next.field_1352), (int) Math.floor(next.field_1351 + 1.0), (int) Math.floor(next.field_1350));
            // A step is rejected when the block at the next position's feet, or the one above it,
            // passes method_26212, or when the player's box offset by the step overlaps another
            // entity. The position advances only after all three checks pass.
            if (world.method_8320(headPos).method_26212(world, headPos)
                    || world.method_8320(new class_2338((int) Math.floor(next.field_1352), (int) Math.floor(next.field_1351), (int) Math.floor(next.field_1350))).method_26212(world, new class_2338((int) Math.floor(next.field_1352), (int) Math.floor(next.field_1351), (int) Math.floor(next.field_1350)))
                    || !world.method_8335(player, player.method_5829().method_997(next.method_1020(player.method_19538()))).isEmpty()) {
                break;
            }
            position = next;
            traveled += step;
            // Rounding traveled / step recovers the step count despite float error, so a particle
            // burst shows on steps 3, 6, 9 and so on.
            if (!WatheExtendedCompat.suppressAbilityEffects() && (int) Math.round(traveled / step) % 3 == 0) {
                PhotonVisuals.effect(world, position, "springtrap", 0xC9C883, 2, FxPhase.HIT, 10, 0.25f);
            }
        }
        // No step fitted, so the player stays put and the cooldown remains spent.
        if (traveled <= 0.0) return false;
        component.beginDashAnimation();
        AbilityVisuals.ring(world, position.method_1031(0.0, 0.12, 0.0), 0x8A966A, 0.65, 12);
        // method_14251 gets the final position with the current yaw and pitch, followed by a
        // 6-tick effect at amplifier 4.
        player.method_14251(world, position.field_1352, position.field_1351, position.field_1350, player.method_36454(), player.method_36455());
        player.method_6092(new class_1293(class_1294.field_5909, 6, 4, false, false, true));
        if (!WatheExtendedCompat.suppressAbilityEffects()) {
        world.method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_DASH, class_3419.field_15251, 1.0f, 1.2f);
        }
        addNoise(player, 4f);
        return true;
    }

    /**
     * Noise goes to waygetter's NoiseTracker only when that mod is loaded; the nested class keeps
     * every reference to NoiseTracker behind this check.
     */
    private static void addNoise(class_3222 player, float amount) {
        if (!FabricLoader.getInstance().isModLoaded("waygetter")) return;
        WaygetterNoise.add(player, amount);
    }

    private static final class WaygetterNoise {
        private static void add(class_3222 player, float amount) {
            NoiseTracker.INSTANCE.add(player, amount);
        }
    }

    /**
     * In each world where the game is neither ACTIVE nor STARTING, the previous Springtrap's buffs
     * are cleared if that player is still online. Round state is reset when anything was
     * triggered, and the world's movement state is cleared. During escape mode, the recorded
     * Springtrap must be online in this world, still hold the role and be alive in survival, or
     * escape mode ends. Then per-player work runs every tick, traps every 5 ticks and the kill-all
     * check every 20.
     */
    private static void tickServer(MinecraftServer server) {
        var config = AnsharConfig.get().springtrap;
        if (!config.enable_springtrap) return;
        for (class_3218 world : server.method_3738()) {
            SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(world);
            BridgeGameStatus status = AnsharBridge.require().world(world).gameStatus();
            if (status != BridgeGameStatus.ACTIVE && status != BridgeGameStatus.STARTING) {
                class_3222 prevSpringtrap = server.method_3760().method_14602(component.getSpringtrapUuid());
                if (prevSpringtrap != null) {
                    clearSpringtrapBuffs(prevSpringtrap);
                }
                if (component.isTriggeredThisRound() || component.isEscapeMode()) {
                    component.resetRound();
                }
                SpringtrapMovementService.clear(world);
                continue;
            }
            if (!component.isEscapeMode()) continue;
            class_3222 springtrap = server.method_3760().method_14602(component.getSpringtrapUuid());
            if (springtrap == null || springtrap.method_51469() != world || !isSpringtrap(springtrap) || !AnsharBridge.require().isPlayerAliveAndSurvival(springtrap)) {
                if (springtrap != null && springtrap.method_51469() == world) {
                    clearSpringtrapBuffs(springtrap);
                }
                component.endEscapeMode();
                continue;
            }
            for (class_3222 player : world.method_18456()) {
                // The Springtrap's upkeep runs only while frenzied: hostile effects are removed,
                // the G buff is kept up, and noise 0.3 is added on ticks where
                // SpringtrapMovementService.tick returns true.
                if (player.method_5667().equals(component.getSpringtrapUuid())) {
                    if (component.isFrenzied(player.method_5667())) {
                        clearHostileEffects(player);
                        maintainGBuff(player, component);
                        if (SpringtrapMovementService.tick(player)) {
                            addNoise(player, 0.3f);
                        }
                    }
                    continue;
                }
                if (component.isStunned(player.method_5667())) {
                    // X and Z are set to 0 and Y to min(0, current Y), so upward speed is
                    // cancelled and falling continues: 0.42 becomes 0, while -0.3 stays.
                    // field_6037 is set true alongside.
                    player.method_18800(0.0, Math.min(0.0, player.method_18798().field_1351), 0.0);
                    player.field_6037 = true;
                }
            }
            if (world.method_8510() % 5L == 0L) {
                tickTraps(world, component, springtrap);
            }
            if (world.method_8510() % 20L == 0L) {
                checkKillAllWin(world, component, springtrap);
            }
        }
    }

    /**
     * Strips seven status effects on every frenzied tick, so none of them lasts on the Springtrap
     * past one tick.
     */
    private static void clearHostileEffects(class_3222 springtrap) {
        springtrap.method_6016(class_1294.field_5899);
        springtrap.method_6016(class_1294.field_5920);
        springtrap.method_6016(class_1294.field_5916);
        springtrap.method_6016(class_1294.field_5911);
        springtrap.method_6016(class_1294.field_5901);
        springtrap.method_6016(class_1294.field_5902);
        springtrap.method_6016(class_1294.field_38092);
    }

    /**
     * Walks a copy of the trap list, so removeTrap inside the loop does not alter the list being
     * iterated. Each trap fires on the first eligible player: not the Springtrap, alive in
     * survival, and passing canTriggerTrap. The trap is then removed, and the break stops one trap
     * from hitting two players in a pass.
     */
    private static void tickTraps(class_3218 world, SpringtrapWorldComponent component, class_3222 springtrap) {
        var config = AnsharConfig.get().springtrap;
        List<SpringtrapWorldComponent.Trap> snapshot = List.copyOf(component.traps());
        for (SpringtrapWorldComponent.Trap trap : snapshot) {
            for (class_3222 player : world.method_18766(candidate -> candidate instanceof class_3222
                    && !candidate.method_5667().equals(component.getSpringtrapUuid()) && AnsharBridge.require().isPlayerAliveAndSurvival(candidate))) {
                // within 0.9 blocks of the trap centre
                if (player.method_19538().method_1028(trap.pos().method_10263() + 0.5, trap.pos().method_10264(), trap.pos().method_10260() + 0.5) > 0.81) continue;
                if (!component.canTriggerTrap(player.method_5667())) continue;
                triggerTrap(world, component, player);
                component.removeTrap(trap);
                break;
            }
        }
    }

    /**
     * The 40-tick trigger mark is set before the guard check, so a guarded victim is held off too.
     * A guard absorbs the trap: the ward is cleared and a tip, effect and sound play, but there is
     * no stun. Otherwise the victim is stunned for springtrap_trap_stun_ticks and gets one effect
     * lasting 60 ticks longer than the stun and one at amplifier 6 for the stun length. The
     * blind-ticks effect is added only when that config value is above 0.
     */
    private static void triggerTrap(class_3218 world, SpringtrapWorldComponent component, class_3222 victim) {
        var config = AnsharConfig.get().springtrap;
        component.markTrapTriggered(victim.method_5667(), 40L);
        if (RemComponent.KEY.get(victim).isGuarded()) {
            RemComponent.KEY.get(victim).clearWard();
            victim.method_7353(class_2561.method_43471("tip.rem.guard_blocked").method_27692(class_124.field_1075), true);
            PhotonVisuals.effect(world, victim.method_19538(), "rem", 0xD8F4FF, 17, FxPhase.HIT, 22, 0.8f);
            world.method_8396(null, victim.method_24515(), AnsharSounds.SPRINGTRAP_TRAP_TRIGGER, class_3419.field_15245, 1.0f, 0.9f);
            return;
        }
        component.stun(victim.method_5667(), config.springtrap_trap_stun_ticks);
        victim.method_6092(new class_1293(class_1294.field_5912, config.springtrap_trap_stun_ticks + 60, 0, false, false, true));
        victim.method_6092(new class_1293(class_1294.field_5909, config.springtrap_trap_stun_ticks, 6, false, false, true));
        if (config.springtrap_trap_blind_ticks > 0) {
            victim.method_6092(new class_1293(class_1294.field_5919, config.springtrap_trap_blind_ticks, 0, false, false, true));
        }
        victim.method_7353(class_2561.method_43471("tip.anshar.springtrap.trapped"), true);
        PhotonVisuals.effect(world, victim.method_19538(), "springtrap", 0x879245, 5, FxPhase.HIT, 26, 0.7f);
        world.method_8396(null, victim.method_24515(), AnsharSounds.SPRINGTRAP_TRAP_TRIGGER, class_3419.field_15245, 1.0f, 0.9f);
    }

    /**
     * Gives the Springtrap an immediate win when no other player in this world is alive in
     * survival. Setting STOPPING makes the next tick take tickServer's inactive branch, which
     * resets the round.
     */
    private static void checkKillAllWin(class_3218 world, SpringtrapWorldComponent component, class_3222 springtrap) {
        boolean othersAlive = world.method_18766(player -> player instanceof class_3222
                && !player.method_5667().equals(component.getSpringtrapUuid()) && AnsharBridge.require().isPlayerAliveAndSurvival(player)).stream().findAny().isPresent();
        if (othersAlive) return;
        AnsharCustomWin.record(world, springtrap.method_5667(), "springtrap");
        // The round-end data lists the Springtrap as the only winner, with LOOSE_END.
        AnsharBridge.require().setRoundEndData(world, List.of(springtrap), BridgeWinStatus.LOOSE_END);
        AnsharBridge.require().world(world).setGameStatus(BridgeGameStatus.STOPPING);
        component.endEscapeMode();
        clearSpringtrapBuffs(springtrap);
        LOGGER.info("[anshar] Springtrap annihilated all survivors; immediate victory");
        broadcastSpringtrapWin(springtrap);
    }

    /**
     * Sorts every other living survival player in the world into innocent, neutral or killer by
     * role, skipping null roles. Neutral covers killer-sided neutrals and roles that are neither
     * innocent nor canUseKiller; a remaining canUseKiller role counts as killer, and the rest
     * count as innocent.
     */
    public static AnsharWinLogic.IndependentWin evaluateTimeoutWin(class_1937 world, class_3222 springtrap) {
        var bridge = AnsharBridge.require();
        var game = bridge.world(world);
        List<class_3222> alive = world.method_18456().stream()
                .filter(candidate -> candidate instanceof class_3222 serverPlayer && !serverPlayer.method_5667().equals(springtrap.method_5667()) && bridge.isPlayerAliveAndSurvival(serverPlayer))
                .map(candidate -> (class_3222) candidate)
                .toList();
        int innocent = 0;
        int neutral = 0;
        int killers = 0;
        class_3222 innocentRep = null;
        class_3222 neutralRep = null;
        class_3222 killerRep = null;
        for (class_3222 player : alive) {
            var role = game.getRole(player);
            if (role == null) continue;
            if (bridge.isKillerSidedNeutral(role) || (!role.isInnocent() && !role.canUseKiller())) {
                neutral++;
                if (neutralRep == null) neutralRep = player;
            } else if (role.canUseKiller()) {
                killers++;
                if (killerRep == null) killerRep = player;
            } else {
                innocent++;
                if (innocentRep == null) innocentRep = player;
            }
        }
        // Any two equal counts give the Springtrap the win, and two empty factions count as equal:
        // 3 innocents with no neutrals or killers gives 0 == 0, so the Springtrap wins. Only with
        // three different counts does the largest faction win, through its first player found:
        // innocent 3, killers 1, neutral 0 gives PASSENGERS.
        if (innocent == neutral || innocent == killers || neutral == killers) {
            AnsharCustomWin.record(world, springtrap.method_5667(), "springtrap");
            broadcastSpringtrapWin(springtrap);
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP, springtrap, BridgeWinStatus.LOOSE_END);
        }
        if (killers > innocent && killers > neutral && killerRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, killerRep, BridgeWinStatus.KILLERS);
        }
        if (neutral > innocent && neutral > killers && neutralRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, neutralRep, BridgeWinStatus.LOOSE_END);
        }
        if (innocentRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, innocentRep, BridgeWinStatus.PASSENGERS);
        }
        AnsharCustomWin.record(world, springtrap.method_5667(), "springtrap");
        broadcastSpringtrapWin(springtrap);
        return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP, springtrap, BridgeWinStatus.LOOSE_END);
    }

    /**
     * A null Springtrap sends nothing. Otherwise every listed player gets title timing 10, 120,
     * 10, a title and a subtitle naming the Springtrap, and one chat line goes out to all.
     */
    private static void broadcastSpringtrapWin(class_3222 springtrap) {
        if (springtrap == null) return;
        for (class_3222 target : springtrap.method_5682().method_3760().method_14571()) {
            target.field_13987.method_14364(new class_5905(10, 120, 10));
            target.field_13987.method_14364(new class_5904(class_2561.method_43471("broadcast.anshar.springtrap.win.title")));
            target.field_13987.method_14364(new class_5903(class_2561.method_43469("broadcast.anshar.springtrap.win.subtitle", springtrap.method_5476())));
        }
        springtrap.method_5682().method_3760()
                .method_43514(class_2561.method_43469("broadcast.anshar.springtrap.win.chat", springtrap.method_5476()), false);
        LOGGER.info("[anshar] Springtrap victory broadcast sent for {}", springtrap.method_7334().getName());
    }
}
