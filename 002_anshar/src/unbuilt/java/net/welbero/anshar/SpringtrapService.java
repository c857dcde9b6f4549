/*
 * Runs the server-side logic for the Springtrap role. The first call to init registers command,
 * lifecycle, attack, damage, item-use, block-use, tick and disconnect handlers, and those handlers
 * route into the static helpers below. Round state lives in the per-world
 * SpringtrapWorldComponent: escape mode, frenzy, traps, stuns, cooldowns and the highlight or buff
 * mode. The only state held here is each player's tick of their last attack sound. Escape mode
 * starts through initializeRole or triggerEscapeMode, is kept up by tickServer, and ends when the
 * Springtrap leaves, stops being valid, wins, or the game leaves its active states.
 */
package net.welbero.anshar;

import com.flooferland.waygetter.systems.NoiseTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.presentation.PresentationEvents;
import net.welbero.anshar.presentation.PresentationNoticePolicy;
import net.welbero.anshar.presentation.SpringtrapAction;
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
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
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

public final class SpringtrapService {

    private static final Logger LOGGER = LoggerFactory.getLogger("anshar");

    /**
     * Set by the first init call, so later calls return at once instead of registering every
     * handler a second time.
     */
    private static boolean initialized = false;

    /**
     * Maps a player's UUID to the value of that player's field_6012 counter when the attack sound
     * last played. playAttackSound uses it to throttle repeats. Entries are removed on disconnect,
     * and the whole map is cleared when the server stops.
     */
    private static final Map<UUID, Integer> LAST_ATTACK_SOUND = new HashMap<>();

    private SpringtrapService() {
    }

    /* ==================== Init ==================== */

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> SpringtrapCommands.register(dispatcher));
        SpringtrapChaseService.initialize();

        // Game lifecycle
        ServerLifecycleEvents.SERVER_STOPPED.register(srv -> {
            // Clears movement state and the sound throttle when the server stops, so no per-player
            // entries carry over to a later server start in the same process.
            SpringtrapMovementService.clear();
            LAST_ATTACK_SOUND.clear();
        });

        // Springtrap attack sound and animation
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Only class_3222 players can trigger the effects; any other attacker falls straight
            // through to the result below.
            if (player instanceof class_3222 serverPlayer) {
                // Beyond the role check, both player-state checks must pass. The sound is
                // throttled inside playAttackSound, but the ATTACK presentation action fires on
                // every qualifying hit.
                if (isSpringtrap(serverPlayer)
                        && serverPlayer.method_5805()
                        && !serverPlayer.method_7325()) {
                    playAttackSound(serverPlayer);
                    PresentationEvents.action(serverPlayer, SpringtrapAction.ATTACK, hand);
                }
            }
            // The same constant is returned whether or not effects played, so this handler only
            // adds sound and animation and never changes the outcome of the attack.
            return class_1269.field_5811;
        });

        // Protect springtrap
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Non-player entities are never blocked here; damage is refused only for the player
            // that isProtectedVictim reports.
            if (!(entity instanceof class_1657 player)) return true;
            return !isProtectedVictim(player);
        });

        // Springtrap item use
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // The held stack is tested against the trap placer, then the dash core, then the
            // bridge's bat, and the first match handles the use.
            class_1799 stack = player.method_5998(hand);
            if (stack.method_31574(AnItems.SPRINGTRAP_TRAP_PLACER)) {
                return handleTrapPlacerUse(player, level, stack);
            }
            if (stack.method_31574(AnItems.SPRINGTRAP_DASH_CORE)) {
                return handleDashCoreUse(player, level, stack);
            }
            if (stack.method_31574(AnsharBridge.require().bat())) {
                return handleBatUse(player, level, stack);
            }
            // Any other item is passed through unchanged, so normal item use is left alone.
            return class_1271.method_22430(stack);
        });

        // Lets a frenzied Springtrap pry open a door by using the bat or the Springtrap melee item
        // on it.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            GameBridge bridge = AnsharBridge.require();
            class_1799 stack = player.method_5998(hand);
            // The conditions short-circuit from cheapest to costliest. bridge.pryDoor comes last
            // because it acts on the world, so it runs only after the role, frenzy, config, held
            // item and method_8505 checks all pass.
            if (player instanceof class_3222 serverPlayer
                    && !player.method_7325()
                    && isSpringtrap(player)
                    && ((SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(level)).isFrenzied(player.method_5667())
                    && AnsharConfig.get().springtrap.springtrap_frenzy_break_door
                    && (stack.method_31574(bridge.bat()) || stack.method_31574(AnItems.SPRINGTRAP_MELEE))
                    && level.method_8505(player, hit.method_17777())
                    && bridge.pryDoor(serverPlayer, hand, hit)) {
                // These effects run only when the door was actually pried. Three layered sounds
                // play at the door, and the noise of 4 is louder than trap placement (2) and equal
                // to a dash or bat kill.
                PresentationEvents.action(serverPlayer, SpringtrapAction.DOOR, hand);
                level.method_8396(null, hit.method_17777(), AnsharSounds.SPRINGTRAP_BREAK_DOOR,
                        class_3419.field_15248, 0.9F, 1.0F);
                level.method_8396(null, hit.method_17777(), class_3417.field_14742,
                        class_3419.field_15245, 0.5F, 0.8F);
                level.method_8396(null, hit.method_17777(), class_3417.field_24065,
                        class_3419.field_15245, 0.35F, 0.65F);
                addNoise(serverPlayer, 4.0f);
                return class_1269.field_21466;
            }
            // Any failed condition, including a refused pryDoor, returns the pass-through result
            // so normal block use continues.
            return class_1269.field_5811;
        });

        // Server tick
        ServerTickEvents.END_SERVER_TICK.register(SpringtrapService::tickServer);

        // On disconnect, cleanup runs through onPlayerOut, which also ends escape mode when the
        // leaving player is the recorded Springtrap.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerOut(handler.method_32311()));
    }

    /* ==================== Public API ==================== */

    /**
     * Called when a player is assigned the Springtrap role.
     */
    public static void initializeRole(class_3222 springtrap) {
        // If Springtrap is disabled in config, or the world is not in Springtrap mode per the
        // bridge, the player gets no items and escape mode does not start.
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        if (!c.enable_springtrap) return;
        if (!AnsharBridge.require().isSpringtrapMode(springtrap.method_37908())) return;
        GameBridge bridge = AnsharBridge.require();
        // The bat is always given. The crowbar is given only when door breaking is enabled,
        // matching the config check in the block-use handler.
        springtrap.method_7270(bridge.bat().method_7854());
        if (c.springtrap_frenzy_break_door) {
            springtrap.method_7270(bridge.crowbar().method_7854());
        }
        springtrap.method_7353(class_2561.method_43471("hint.anshar.springtrap.break_door"), true);
        springtrap.method_7353(class_2561.method_43471("hint.anshar.springtrap.detect_range"), true);
        // Start escape mode right away
        triggerEscapeMode(springtrap);
    }

    /**
     * Called when a player is killed. If the killer is Springtrap, plays
     * the kill sound and effects at the victim.
     */
    public static void onPlayerKill(class_1657 killer, class_1657 dead) {
        // A null killer or a killer without the Springtrap role ends the method before any sound
        // or particles.
        if (killer == null || !isSpringtrap(killer)) return;
        class_1937 level = killer.method_37908();
        // Goes through the same 4-tick throttle as hits, so a kill right after a hit may play no
        // second sound.
        playAttackSound(killer);
        // The sound can play even when dead is null, but particles need both a victim and a
        // class_3218 level. The three bursts sit 0.5, 0.4 and 0.8 above the victim's feet, with
        // 30, 25 and 12 particles.
        if (dead != null && level instanceof class_3218 sl) {
            sl.method_14199(class_2398.field_11237,
                    dead.method_23317(), dead.method_23318() + 0.5, dead.method_23321(), 30,
                    0.35, 0.5, 0.35, 0.02);
            sl.method_14199(class_2398.field_22248,
                    dead.method_23317(), dead.method_23318() + 0.4, dead.method_23321(), 25,
                    0.35, 0.4, 0.35, 0.0);
            sl.method_14199(class_2398.field_29644,
                    dead.method_23317(), dead.method_23318() + 0.8, dead.method_23321(), 12,
                    0.35, 0.4, 0.35, 0.03);
        }
    }

    /**
     * Starts Escape Mode for the given Springtrap, at most once per round.
     */
    public static void triggerEscapeMode(class_3222 springtrap) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        if (!c.enable_springtrap) return;
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                .get(springtrap.method_37908());
        // The component's per-round flag turns later calls into no-ops until tickServer calls
        // resetRound once the game status leaves ACTIVE and STARTING.
        if (comp.isTriggeredThisRound()) return;

        comp.beginEscapeMode(springtrap.method_5667());

        // stay is the total display time. The first packet below carries (10, stay - 20, 10), so
        // its three numbers add up to stay; for a stay of 100 that gives (10, 80, 10).
        int stay = PresentationNoticePolicy.totalTicks(c.springtrap_event_popup_ticks);
        class_2561 message = class_2561.method_43471("broadcast.anshar.springtrap.event");
        class_2561 title = class_2561.method_43471("title.anshar.springtrap.event.main");
        class_2561 subtitle = class_2561.method_43471("title.anshar.springtrap.event.subtitle");
        // The announcement needs the config flag, and PresentationNoticePolicy must accept all
        // three resolved strings. If any string is refused, both the chat line and the title
        // packets are dropped together. The transform sound still plays for everyone.
        boolean announce = c.springtrap_event_announcement
                && PresentationNoticePolicy.allows(message.getString())
                && PresentationNoticePolicy.allows(title.getString())
                && PresentationNoticePolicy.allows(subtitle.getString());
        if (announce) {
            springtrap.method_5682().method_3760().method_43514(
                    message,
                    false);
        }
        // Iterates every online player on the server, not just those in the Springtrap's world.
        for (class_3222 p : springtrap.method_5682().method_3760().method_14571()) {
            p.method_17356(AnsharSounds.SPRINGTRAP_TRANSFORM, class_3419.field_15248, 1.0F, 1.0F);
            if (announce) {
                p.field_13987.method_14364(new class_5905(10, stay - 20, 10));
                p.field_13987.method_14364(new class_5904(title));
                p.field_13987.method_14364(new class_5903(subtitle));
            }
        }
        // Reset round timer
        AnsharBridge.require().resetRoundTime(springtrap.method_37908());
        addNoise(springtrap, 8.0f);
        LOGGER.info("[anshar] Springtrap escape mode triggered by {}", springtrap.method_7334().getName());
    }

    /**
     * Called when a player leaves the game.
     */
    public static void onPlayerOut(class_1657 player) {
        // Per-player movement and sound-throttle entries are dropped for any leaving player,
        // whatever their role.
        SpringtrapMovementService.remove(player.method_5667());
        LAST_ATTACK_SOUND.remove(player.method_5667());
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                .get(player.method_37908());
        // Escape mode ends only when the leaving player's UUID matches the one recorded by the
        // component; other players leaving change no round state.
        if (comp.isEscapeMode() && player.method_5667().equals(comp.getSpringtrapUuid())) {
            if (player instanceof class_3222 serverPlayer) {
                // Buffs can only be cleared from a class_3222, but escape mode ends either way.
                clearSpringtrapBuffs(serverPlayer);
            }
            comp.endEscapeMode();
            LOGGER.info("[anshar] Springtrap out; escape mode released");
        }
    }

    /**
     * Whether the given player is the Springtrap role.
     */
    public static boolean isSpringtrap(class_1657 player) {
        // Returns false instead of throwing when the role constant is unset or no bridge is
        // present, because it uses AnsharBridge.get() rather than require().
        return player != null && AnsharRolesBridge.SPRINGTRAP != null && AnsharBridge.get() != null
                && AnsharBridge.get().world(player.method_37908()).isRole(player, AnsharRolesBridge.SPRINGTRAP);
    }

    /**
     * Reports whether the component's recorded Springtrap is frenzied. Every ability gated on this
     * method therefore depends on frenzy, not just on the escape-mode flag.
     */
    public static boolean isEscapeModeActive(class_1937 level) {
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(level);
        return comp.isFrenzied(comp.getSpringtrapUuid());
    }

    /**
     * Returns false unless the player holds the role, escape mode is on, and the player is the
     * recorded Springtrap. Otherwise it returns true, even when the frenzy state does not change.
     */
    public static boolean setFrenzy(class_3222 springtrap, boolean enabled) {
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(springtrap.method_37908());
        if (!isSpringtrap(springtrap) || !comp.isEscapeMode() || !springtrap.method_5667().equals(comp.getSpringtrapUuid())) {
            return false;
        }
        // The previous state is read before the change, so the transform sound plays only when
        // frenzy goes from off to on, not when it is re-enabled.
        boolean wasFrenzied = comp.isFrenzied(springtrap.method_5667());
        comp.setFrenzy(enabled);
        if (enabled && !wasFrenzied) {
            springtrap.method_51469().method_8396(null, springtrap.method_24515(),
                    AnsharSounds.SPRINGTRAP_TRANSFORM, class_3419.field_15248, 1.0F, 1.0F);
        }
        // Turning frenzy off removes the speed and jump modifiers and effects, and drops movement
        // state, so none of the frenzy boosts stay behind.
        if (!enabled) {
            clearSpringtrapBuffs(springtrap);
            SpringtrapMovementService.remove(springtrap.method_5667());
        }
        return true;
    }

    public static void playAttackSound(class_1657 player) {
        if (player instanceof class_3222 serverPlayer && isSpringtrap(player)) {
            Integer last = LAST_ATTACK_SOUND.get(player.method_5667());
            // Skips the sound when it last played fewer than 4 ticks ago. With last = 100, ticks
            // 101 to 103 are skipped and tick 104 plays. If the counter is below last, for example
            // after it restarted, the sound plays at once.
            if (last != null && player.field_6012 >= last && player.field_6012 - last < 4) {
                return;
            }
            // The tick is stored only when the sound actually plays, so a rapid run of hits plays
            // at most once every 4 ticks.
            LAST_ATTACK_SOUND.put(player.method_5667(), player.field_6012);
            serverPlayer.method_51469().method_8396(null, player.method_24515(),
                    AnsharSounds.SPRINGTRAP_ATTACK, class_3419.field_15248, 1.0F, 1.0F);
        }
    }

    public static boolean isProtectedVictim(class_1657 player) {
        // With no frenzied Springtrap in the world, nobody is protected; otherwise only the
        // recorded Springtrap is.
        if (!isEscapeModeActive(player.method_37908())) return false;
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                .get(player.method_37908());
        return player.method_5667().equals(comp.getSpringtrapUuid());
    }

    public static boolean canDetect(class_3222 springtrap, class_1657 target) {
        if (springtrap == null || target == null || springtrap == target) return false;
        // The range is rounded to whole blocks before comparing. With a range of 12.4 it becomes
        // 12, so a target 9 blocks away on both X and Z (about 12.73 horizontally) is out of
        // range.
        int range = (int) Math.round(AnsharNumericConfig.value("springtrap_detect_range"));
        double dx = target.method_23317() - springtrap.method_23317();
        double dz = target.method_23321() - springtrap.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > range) return false;
        // Height counts separately: even inside the horizontal circle, a target more than 4 blocks
        // above or below cannot be detected.
        double dy = Math.abs(target.method_23318() - springtrap.method_23318());
        return dy <= 4.0;
    }

    /* ==================== Trap handling ==================== */

    private static class_1271<class_1799> handleTrapPlacerUse(
            class_1657 player, class_1937 level, class_1799 stack) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // A disabled feature, a non-Springtrap user, or a Springtrap without active frenzy gets
        // the pass-through result, so the stack is left unchanged.
        if (!c.enable_springtrap || !isSpringtrap(player)) {
            return class_1271.method_22430(stack);
        }
        if (!isEscapeModeActive(level)) {
            return class_1271.method_22430(stack);
        }
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(level);
        // At the configured cap, the user gets a tip and a different result from the pass-through
        // branches, and the stack is not consumed. With a cap of 3, a fourth trap is refused until
        // one is triggered and removed.
        if (comp.traps().size() >= c.springtrap_trap_max_count) {
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("tip.anshar.springtrap.trap_max"), true);
            }
            return class_1271.method_22431(stack);
        }
        class_2338 pos = trapPlacementPos(player);
        // The trap is recorded before one item is taken from the stack, and the owner's UUID is
        // stored with its block position.
        comp.addTrap(pos, player.method_5667());
        stack.method_57008(1, player);
        if (player instanceof class_3222 serverPlayer) {
            addNoise(serverPlayer, 2.0f);
        }
        if (level instanceof class_3218 sl) {
            // Effects center on the middle of the block, 0.2 above its floor. They play only on a
            // class_3218 level, while the trap is added on any level.
            sl.method_14199(class_2398.field_29644,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.2, pos.method_10260() + 0.5,
                    24, 0.3, 0.2, 0.3, 0.02);
            sl.method_14199(class_2398.field_11237,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.2, pos.method_10260() + 0.5,
                    12, 0.3, 0.2, 0.3, 0.01);
            sl.method_8396(null, pos, AnsharSounds.SPRINGTRAP_TRAP_PLACE,
                    class_3419.field_15245, 1.0F, 0.7F);
        }
        return class_1271.method_29237(stack, level.method_8608());
    }

    private static class_2338 trapPlacementPos(class_1657 player) {
        // Only the horizontal parts of the look vector, scaled by 1.6, are added to the position,
        // so looking up or down does not move the trap vertically.
        class_243 look = player.method_5720().method_1021(1.6);
        class_243 target = player.method_19538().method_1031(look.method_10216(), 0.0, look.method_10215());
        // Flooring gives the block. For example, a player at (10.2, 64.0, 5.7) looking flat along
        // +X targets (11.8, 64.0, 5.7), which is block (11, 64, 5).
        class_2338 pos = new class_2338(
                (int) Math.floor(target.field_1352),
                (int) Math.floor(target.field_1351),
                (int) Math.floor(target.field_1350));
        // If the block at that spot fails the method_26215 test, the trap is placed one block
        // higher instead. Only one step up is tried.
        if (player.method_37908().method_8320(pos).method_26215()) return pos;
        return pos.method_10084();
    }

    private static class_1271<class_1799> handleDashCoreUse(
            class_1657 player, class_1937 level, class_1799 stack) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        if (!c.enable_springtrap || !isSpringtrap(player)) {
            return class_1271.method_22430(stack);
        }
        if (!isEscapeModeActive(level)) {
            return class_1271.method_22430(stack);
        }
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(level);
        // Halves the remaining dash cooldown via the component's 0.5 factor, adds a 20-second
        // effect at amplifier 0, and then uses up one dash core.
        comp.reduceDashCooldown(player.method_5667(), 0.5);
        player.method_6092(new class_1293(
                class_1294.field_5904,
                AnsharBalance.secondsToTicks(20), 0, false, false, true));
        stack.method_57008(1, player);
        return class_1271.method_29237(stack, level.method_8608());
    }

    private static class_1271<class_1799> handleBatUse(
            class_1657 player, class_1937 level, class_1799 stack) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // The same gates as the other Springtrap items: a disabled feature, a missing role or no
        // active frenzy gives the pass-through result.
        if (!c.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(level)) {
            return class_1271.method_22430(stack);
        }
        // When level.method_8608() is true the use ends here with the flag set. The ray cast,
        // cooldown and kill below run only for a class_3222 user.
        if (level.method_8608()) {
            return class_1271.method_29237(stack, true);
        }
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1271.method_29237(stack, false);
        }
        class_1657 target = raycastPlayer(serverPlayer);
        if (target == null) {
            return class_1271.method_29237(stack, false);
        }
        // The default cooldown of 20 ticks is replaced by the bat's value from the external
        // cooldown table when watheMeleeCooldown can read one.
        int cd = 20;
        Integer watheCd = watheMeleeCooldown(serverPlayer);
        if (watheCd != null) {
            cd = watheCd;
        }
        // The bridge's bat cooldown is checked before anything happens to the target. A user on
        // cooldown gets a tip, and the bat use ends without a kill.
        if (serverPlayer.method_7357().method_7904(AnsharBridge.require().bat())) {
            serverPlayer.method_7353(class_2561.method_43471("tip.anshar.springtrap.bat_cooldown"), true);
            return class_1271.method_29237(stack, false);
        }
        // Defenses are stripped first, so the following killPlayer call lands on an unprotected
        // target. The kill is tagged with the springtrap_bat id and credited to the user.
        AnsharBridge.require().stripDefenses(target);
        AnsharBridge.require().killPlayer(target, true, serverPlayer, AnsharIds.id("springtrap_bat"));
        // The cooldown starts only after a kill; a swing at nothing leaves it untouched.
        serverPlayer.method_7357().method_7906(AnsharBridge.require().bat(), cd);
        playAttackSound(serverPlayer);
        PresentationEvents.action(serverPlayer, SpringtrapAction.ATTACK, class_1268.field_5808);
        addNoise(serverPlayer, 4.0f);
        // The bat use ends with the flag false whether or not a kill happened.
        return class_1271.method_29237(stack, false);
    }

    private static class_1657 raycastPlayer(class_3222 player) {
        // Casts out to 4.0 blocks. A player counts as a target only if it is not the caster and
        // the bridge reports it alive and in survival; anything else, including a block, gives
        // null.
        class_239 hit = player.method_5745(4.0, 1.0f, false);
        if (hit.method_17783() == class_239.class_240.field_1331
                && ((class_3966) hit).method_17782() instanceof class_1657 target
                && target != player
                && AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
            return target;
        }
        return null;
    }

    private static Integer watheMeleeCooldown(class_3222 player) {
        // Returns null on the StarRailExpress platform, when the table is not a Map, when the
        // bat's entry is not an Integer, or when any Throwable is raised. The caller treats null
        // as "keep the 20-tick default".
        if (AnsharPlatform.isStarRailExpress()) return null;
        try {
            Object raw = SpringtrapWatheFacade.itemCooldownTable();
            Object bat = SpringtrapWatheFacade.batItem();
            if (!(raw instanceof Map<?, ?> table)) return null;
            Object cd = table.get(bat);
            if (cd instanceof Integer i) return i;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /* ==================== Abilities ==================== */

    public static final class_2960 G_BUFF_SPEED_ID = AnsharIds.id("springtrap_g_speed");
    private static final class_2960 G_BUFF_JUMP_ID = AnsharIds.id("springtrap_g_jump");

    public static void onAbilityKey(class_3222 player, int key) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // Abilities need the feature enabled, the Springtrap role and active frenzy. Keys other
        // than 1 and 2 fall through both branches and do nothing.
        if (!c.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(player.method_37908())) return;
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(player.method_37908());

        // Key 2: toggle highlight mode
        if (key == 2) {
            // The toggle has no cooldown and changes only which ability key 1 uses next. The tip
            // names the mode after the toggle.
            comp.toggleHighlightMode();
            player.method_7353(class_2561.method_43471(
                    comp.isHighlightMode() ? "tip.anshar.springtrap.mode_highlight" : "tip.anshar.springtrap.mode_buff"), true);
            player.method_51469().method_8396(null, player.method_24515(),
                    AnsharSounds.SPRINGTRAP_IDLE,
                    class_3419.field_15251, 0.6F, 1.4F);
            return;
        }

        // Key 1: G skill (depends on mode)
        if (key == 1) {
            if (comp.isHighlightMode()) {
                // Highlight mode: glowing for every other online player
                if (!comp.canUseGHighlight(player.method_5667())) {
                    player.method_7353(class_2561.method_43471("tip.anshar.springtrap.cooldown"), true);
                    return;
                }
                // The cooldown is recorded before the effect is applied, so the user cannot
                // trigger it again in the same tick.
                comp.markGHighlightUsed(player.method_5667(),
                        AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS));

                int duration = AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS);
                // Covers every online player on the server except the user, whatever their world
                // or role, for the highlight duration at amplifier 0.
                for (class_3222 other : player.method_5682().method_3760().method_14571()) {
                    if (other.method_5667().equals(player.method_5667())) continue;
                    other.method_6092(new class_1293(class_1294.field_5912, duration, 0, true, false));
                }
                player.method_51469().method_8396(null, player.method_24515(),
                        AnsharSounds.SPRINGTRAP_TRAP_TRIGGER,
                        class_3419.field_15251, 1.0F, 1.0F);
            } else {
                // Buff mode: speed and jump buff
                if (!comp.canUseGBuff(player.method_5667())) {
                    player.method_7353(class_2561.method_43471("tip.anshar.springtrap.cooldown"), true);
                    return;
                }
                // The cooldown is marked and the component's buff timer started before the buff is
                // applied. From then on, maintainGBuff reads that timer each tick to keep or
                // remove the modifiers.
                comp.markGBuffUsed(player.method_5667(),
                        AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS));
                comp.startGBuff(AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_G_BUFF_DURATION_SECONDS));
                applyGBuff(player);
                player.method_51469().method_8396(null, player.method_24515(),
                        AnsharSounds.SPRINGTRAP_DASH,
                        class_3419.field_15251, 1.0F, 1.2F);
            }
        }
    }

    private static void applyGBuff(class_3222 player) {
        int duration = AnsharBalance.secondsToTicks(AnsharBalance.SPRINGTRAP_G_BUFF_DURATION_SECONDS);
        // Two effects are refreshed on each call. The attribute modifiers (0.6 and 1.0, operation
        // field_6331) are added only when missing, so repeated calls from maintainGBuff never
        // stack duplicates.
        player.method_6092(new class_1293(class_1294.field_5904, duration, 2, true, false, true));
        player.method_6092(new class_1293(class_1294.field_5913, duration, 1, true, false, true));
        var speedAttr = player.method_5996(class_5134.field_23719);
        if (speedAttr != null && speedAttr.method_6199(G_BUFF_SPEED_ID) == null) {
            speedAttr.method_26837(new class_1322(
                    G_BUFF_SPEED_ID, 0.6, class_1322.class_1323.field_6331));
        }
        var jumpAttr = player.method_5996(class_5134.field_23728);
        if (jumpAttr != null && jumpAttr.method_6199(G_BUFF_JUMP_ID) == null) {
            jumpAttr.method_26837(new class_1322(
                    G_BUFF_JUMP_ID, 1.0, class_1322.class_1323.field_6331));
        }
    }

    private static void maintainGBuff(class_3222 player, SpringtrapWorldComponent comp) {
        if (comp.isGBuffActive()) {
            // While the buff timer runs, the buff is reapplied whenever world time is a multiple
            // of 40, for example at 1200, 1240 and 1280, so the effects keep refreshing.
            if (player.method_37908().method_8510() % 40L == 0L) {
                applyGBuff(player);
            }
        } else {
            // Once the timer has ended, each modifier is removed only if present. The effects are
            // left to run out on their own duration.
            var speedAttr = player.method_5996(class_5134.field_23719);
            if (speedAttr != null && speedAttr.method_6199(G_BUFF_SPEED_ID) != null) {
                speedAttr.method_6200(G_BUFF_SPEED_ID);
            }
            var jumpAttr = player.method_5996(class_5134.field_23728);
            if (jumpAttr != null && jumpAttr.method_6199(G_BUFF_JUMP_ID) != null) {
                jumpAttr.method_6200(G_BUFF_JUMP_ID);
            }
        }
    }

    private static void clearSpringtrapBuffs(class_3222 player) {
        // Unlike maintainGBuff, this removes both modifiers without checking for them. It also
        // clears three effects, so any leftover buff or glow on the Springtrap goes away together.
        var speedAttr = player.method_5996(class_5134.field_23719);
        if (speedAttr != null) {
            speedAttr.method_6200(G_BUFF_SPEED_ID);
        }
        var jumpAttr = player.method_5996(class_5134.field_23728);
        if (jumpAttr != null) {
            jumpAttr.method_6200(G_BUFF_JUMP_ID);
        }
        player.method_6016(class_1294.field_5904);
        player.method_6016(class_1294.field_5913);
        player.method_6016(class_1294.field_5912);
    }

    public static boolean dash(class_3222 player) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // Returns false, without spending the cooldown, when the feature, role or frenzy gate
        // fails or the dash is still cooling down.
        if (!c.enable_springtrap || !isSpringtrap(player) || !isEscapeModeActive(player.method_37908())) return false;
        SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY.get(player.method_37908());
        if (!comp.canDash(player.method_5667())) return false;
        // The cooldown is spent before the path is checked, so a dash that cannot move at all
        // still starts the cooldown yet returns false.
        comp.markDashed(player.method_5667(), c.springtrap_dash_cooldown);
        class_3218 sw = player.method_51469();
        // Direction is the look vector with its vertical part removed and then normalized, so the
        // dash always runs level with the ground.
        class_243 direction = player.method_5720().method_18805(1.0, 0.0, 1.0).method_1029();
        double traveled = 0.0;
        class_243 position = player.method_19538();
        double step = 0.2;
        double maxDistance = 3.0;
        // Walks forward in 0.2-block steps up to 3.0 blocks, which is at most 15 steps. It stops
        // at the first step where the block at the feet or the one above passes method_26212, or
        // where the moved hitbox overlaps any entity.
        while (traveled + step <= maxDistance) {
            class_243 candidate = position.method_1019(direction.method_1021(step));
            class_2338 up = new class_2338(
                    (int) Math.floor(candidate.field_1352), (int) Math.floor(candidate.field_1351 + 1.0), (int) Math.floor(candidate.field_1350));
            if (sw.method_8320(up).method_26212(sw, up)
                    || sw.method_8320(new class_2338(
                            (int) Math.floor(candidate.field_1352), (int) Math.floor(candidate.field_1351), (int) Math.floor(candidate.field_1350)))
                    .method_26212(sw, new class_2338(
                            (int) Math.floor(candidate.field_1352), (int) Math.floor(candidate.field_1351), (int) Math.floor(candidate.field_1350)))) {
                break;
            }
            // The hitbox is shifted by the full offset from the player's unmoved position, since
            // the player is only teleported after the loop.
            var box = player.method_5829().method_997(candidate.method_1020(player.method_19538()));
            if (!sw.method_8335(player, box).isEmpty()) break;
            position = candidate;
            traveled += step;
            // Particles appear every third step: steps 3, 6, 9, 12 and 15 on a clear path.
            if ((int) Math.round(traveled / step) % 3 == 0) {
                sw.method_14199(class_2398.field_11251,
                        position.field_1352, position.field_1351 + 0.5, position.field_1350, 2, 0.1, 0.25, 0.1, 0.008);
                sw.method_14199(class_2398.field_29644,
                        position.field_1352, position.field_1351 + 1.0, position.field_1350, 1, 0.12, 0.2, 0.12, 0.015);
            }
        }
        // Teleport, ring, effect, sound and noise happen only if at least one step succeeded; a
        // blocked first step returns false.
        if (traveled > 0.0) {
            comp.beginDashAnimation();
            AbilityVisuals.ring(sw, position.method_1031(0.0, 0.12, 0.0), 0x8A966A, 0.65, 12);
            player.method_14251(sw, position.field_1352, position.field_1351, position.field_1350,
                    player.method_36454(), player.method_36455());
            // Adds a 6-tick effect at amplifier 4 right after the teleport.
            player.method_6092(new class_1293(class_1294.field_5909, 6, 4, false, false, true));
            sw.method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_DASH,
                    class_3419.field_15251, 1.0F, 1.2F);
            addNoise(player, 4.0f);
            return true;
        }
        return false;
    }

    /* ==================== Internal ==================== */

    private static void addNoise(class_3222 player, float amount) {
        // Noise is added only when the waygetter mod is loaded. NoiseTracker is referenced only
        // inside addNoiseWithWaygetter, which runs after this check.
        if (!FabricLoader.getInstance().isModLoaded("waygetter")) return;
        addNoiseWithWaygetter(player, amount);
    }

    private static void addNoiseWithWaygetter(class_3222 player, float amount) {
        NoiseTracker.INSTANCE.add(player, amount);
    }

    private static void tickServer(MinecraftServer server) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        if (!c.enable_springtrap) return;

        // Each world is handled on its own using that world's component and game status.
        for (class_3218 w : server.method_3738()) {
            SpringtrapWorldComponent comp = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                    .get(w);
            BridgeGameStatus gameStatus = AnsharBridge.require().world(w).gameStatus();
            // Outside ACTIVE and STARTING, the recorded Springtrap loses its buffs if still
            // online. The round resets only when there is state to reset, and that world's
            // movement state is cleared each tick.
            if (gameStatus != BridgeGameStatus.ACTIVE && gameStatus != BridgeGameStatus.STARTING) {
                class_3222 previous = server.method_3760().method_14602(comp.getSpringtrapUuid());
                if (previous != null) clearSpringtrapBuffs(previous);
                if (comp.isTriggeredThisRound() || comp.isEscapeMode()) comp.resetRound();
                SpringtrapMovementService.clear(w);
                continue;
            }

            // Worlds without escape mode skip frenzy upkeep, stun freezing, traps and the win
            // check.
            if (!comp.isEscapeMode()) continue;

            // Check springtrap validity
            class_3222 springtrap = server.method_3760().method_14602(comp.getSpringtrapUuid());
            // Escape mode ends if the recorded player is offline, in another world, has lost the
            // role, or is no longer alive and in survival. Buffs are cleared only when the player
            // is still in this world.
            if (springtrap == null || springtrap.method_51469() != w || !isSpringtrap(springtrap)
                    || !AnsharBridge.require().isPlayerAliveAndSurvival(springtrap)) {
                // Springtrap is gone - end Escape Mode
                if (springtrap != null && springtrap.method_51469() == w) clearSpringtrapBuffs(springtrap);
                comp.endEscapeMode();
                continue;
            }

            // Frenzy upkeep for Springtrap, freeze for stunned players
            for (class_3222 p : w.method_18456()) {
                if (p.method_5667().equals(comp.getSpringtrapUuid())) {
                    // A Springtrap that is not frenzied gets no upkeep: no effect clearing, buff
                    // upkeep or movement tick.
                    if (!comp.isFrenzied(p.method_5667())) continue;
                    clearHostileEffects(p);
                    maintainGBuff(p, comp);
                    // Each tick that the movement service reports true adds 0.3 noise, so
                    // sustained movement builds noise over time.
                    if (SpringtrapMovementService.tick(p)) {
                        addNoise(p, 0.3f);
                    }
                } else if (comp.isStunned(p.method_5667())) {
                    // Freeze stunned players
                    p.method_18800(0.0, Math.min(0.0, p.method_18798().field_1351), 0.0);
                    p.field_6037 = true;
                }
            }

            // Tick traps
            if (w.method_8510() % 5L == 0L) {
                tickTraps(w, comp, springtrap);
            }
            if (w.method_8510() % 20L == 0L) {
                checkKillAllWin(w, comp, springtrap);
            }
        }
    }

    private static void clearHostileEffects(class_3222 springtrap) {
        // Runs every tick while frenzied and removes seven effects, so no effect in this list
        // lasts more than a tick on the Springtrap.
        springtrap.method_6016(class_1294.field_5899);
        springtrap.method_6016(class_1294.field_5920);
        springtrap.method_6016(class_1294.field_5916);
        springtrap.method_6016(class_1294.field_5911);
        springtrap.method_6016(class_1294.field_5901);
        springtrap.method_6016(class_1294.field_5902);
        springtrap.method_6016(class_1294.field_38092);
    }

    private static void tickTraps(class_3218 w,
            SpringtrapWorldComponent comp, class_3222 springtrap) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // Iterates a copy because removeTrap changes the component's list during the loop.
        List<SpringtrapWorldComponent.Trap> traps = List.copyOf(comp.traps());
        for (SpringtrapWorldComponent.Trap trap : traps) {
            for (class_3222 player : w.method_18766(
                    e -> e instanceof class_3222 sp && !sp.method_5667().equals(comp.getSpringtrapUuid())
                            && AnsharBridge.require().isPlayerAliveAndSurvival(sp))) {
                // A player triggers a trap when within 0.9 blocks (squared distance 0.81) of the
                // point at the block's horizontal center and floor height. A player 0.6 blocks off
                // on X and Z is about 0.85 away, so inside; 0.7 and 0.7 is about 0.99, so outside.
                if (player.method_19538().method_1028(trap.pos().method_10263() + 0.5,
                        trap.pos().method_10264(), trap.pos().method_10260() + 0.5) > 0.81) continue;
                // Players on the trap cooldown are skipped. The first eligible player triggers the
                // trap, which is then removed, and `break` stops later players from triggering the
                // same trap.
                if (!comp.canTriggerTrap(player.method_5667())) continue;
                triggerTrap(w, comp, player);
                comp.removeTrap(trap);
                break;
            }
        }
    }

    private static void triggerTrap(class_3218 w,
            SpringtrapWorldComponent comp, class_3222 victim) {
        AnsharConfig.Springtrap c = AnsharConfig.get().springtrap;
        // The 40-tick retrigger cooldown is set before the guard check, so a guarded victim is
        // also shielded from other traps for that time. The trap is consumed even when guarded,
        // because tickTraps removes it after this returns.
        comp.markTrapTriggered(victim.method_5667(), 40L);

        if (((RemComponent) RemComponent.KEY.get(victim)).isGuarded()) {
            victim.method_7353(class_2561.method_43471("tip.rem.guard_blocked")
                    .method_27692(class_124.field_1075), true);
            w.method_14199(class_2398.field_29644,
                    victim.method_23317(), victim.method_23318() + 1.0, victim.method_23321(),
                    20, 0.3, 0.6, 0.3, 0.05);
            w.method_8396(null, victim.method_24515(), AnsharSounds.SPRINGTRAP_TRAP_TRIGGER,
                    class_3419.field_15245, 1.0F, 0.9F);
            return;
        }

        // The stun freezes movement in tickServer. Alongside it, the first effect lasts 60 ticks
        // longer than the stun, so a 60-tick stun gives 120 ticks, and the amplifier-6 effect
        // matches the stun exactly.
        comp.stun(victim.method_5667(), c.springtrap_trap_stun_ticks);
        victim.method_6092(new class_1293(
                class_1294.field_5912,
                c.springtrap_trap_stun_ticks + 60, 0, false, false, true));
        victim.method_6092(new class_1293(
                class_1294.field_5909,
                c.springtrap_trap_stun_ticks, 6, false, false, true));
        // The extra effect is applied only when its configured ticks are positive; zero or less
        // skips it.
        if (c.springtrap_trap_blind_ticks > 0) {
            victim.method_6092(new class_1293(
                    class_1294.field_5919, c.springtrap_trap_blind_ticks, 0, false, false, true));
        }

        victim.method_7353(class_2561.method_43471("tip.anshar.springtrap.trapped"), true);
        w.method_14199(class_2398.field_29644,
                victim.method_23317(), victim.method_23318() + 1.0, victim.method_23321(),
                30, 0.3, 0.6, 0.3, 0.05);
        w.method_14199(class_2398.field_11237,
                victim.method_23317(), victim.method_23318() + 0.5, victim.method_23321(),
                20, 0.3, 0.4, 0.3, 0.02);
        w.method_8396(null, victim.method_24515(), AnsharSounds.SPRINGTRAP_TRAP_TRIGGER,
                class_3419.field_15245, 1.0F, 0.9F);
    }

    private static void checkKillAllWin(class_3218 w,
            SpringtrapWorldComponent comp, class_3222 springtrap) {
        // Instant win once no other survivor is alive
        boolean othersAlive = w.method_18766(
                e -> e instanceof class_3222 sp && !sp.method_5667().equals(comp.getSpringtrapUuid())
                        && AnsharBridge.require().isPlayerAliveAndSurvival(sp)).stream().findAny().isPresent();
        if (othersAlive) return;

        // The win is recorded first, round end data set, and the status changed to STOPPING.
        // Because of that status, the next tick sends this world into tickServer's reset branch.
        AnsharCustomWin.record(w, springtrap.method_5667(), "springtrap");
        AnsharBridge.require().setRoundEndData(w, List.of(springtrap), BridgeWinStatus.LOOSE_END);
        AnsharBridge.require().world(w).setGameStatus(BridgeGameStatus.STOPPING);
        comp.endEscapeMode();
        clearSpringtrapBuffs(springtrap);
        LOGGER.info("[anshar] Springtrap annihilated all survivors; immediate victory");
        broadcastSpringtrapWin(springtrap);
    }

    public static AnsharWinLogic.IndependentWin evaluateTimeoutWin(class_1937 level, class_3222 springtrap) {
        GameBridge bridge = AnsharBridge.require();
        BridgeWorld gameWorld = bridge.world(level);
        // Counts the living players in this world other than the Springtrap; players with a null
        // role are skipped below.
        List<class_3222> living = level.method_18456().stream()
                .filter(p -> p instanceof class_3222 sp && !sp.method_5667().equals(springtrap.method_5667()) && bridge.isPlayerAliveAndSurvival(sp))
                .map(p -> (class_3222) p)
                .toList();
        int passengers = 0;
        int neutrals = 0;
        int rider = 0;
        class_3222 passengerRep = null;
        class_3222 neutralRep = null;
        class_3222 riderRep = null;
        for (class_3222 player : living) {
            BridgeRole role = gameWorld.getRole(player);
            if (role == null) continue;
            // Killer-sided neutrals and roles that are neither innocent nor able to use killer
            // items count as neutrals. canUseKiller is tested before isInnocent, so a role with
            // both counts as a rider.
            if (bridge.isKillerSidedNeutral(role)) {
                neutrals++;
                if (neutralRep == null) neutralRep = player;
            } else if (role.isInnocent() || role.canUseKiller()) {
                if (role.canUseKiller()) {
                    rider++;
                    if (riderRep == null) riderRep = player;
                } else {
                    passengers++;
                    if (passengerRep == null) passengerRep = player;
                }
            } else {
                neutrals++;
                if (neutralRep == null) neutralRep = player;
            }
        }
        // Any tie between two counts gives the Springtrap the outright win; this includes zero
        // survivors and counts such as 2 passengers, 2 neutrals and 0 riders.
        if (passengers == neutrals || passengers == rider || neutrals == rider) {
            AnsharCustomWin.record(level, springtrap.method_5667(), "springtrap");
            broadcastSpringtrapWin(springtrap);
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP, springtrap, BridgeWinStatus.LOOSE_END);
        }
        // With all three counts different, the strictly largest group wins through its first-seen
        // player. For 3 passengers, 1 neutral and 0 riders, neither rider nor neutral leads, so
        // the passengers win.
        if (rider > passengers && rider > neutrals && riderRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, riderRep, BridgeWinStatus.KILLERS);
        }
        if (neutrals > passengers && neutrals > rider && neutralRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, neutralRep, BridgeWinStatus.LOOSE_END);
        }
        // Faction outcomes return without recording a custom win or broadcasting; only the
        // Springtrap outcomes do both.
        if (passengerRep != null) {
            return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP_FACTION, passengerRep, BridgeWinStatus.PASSENGERS);
        }
        AnsharCustomWin.record(level, springtrap.method_5667(), "springtrap");
        broadcastSpringtrapWin(springtrap);
        return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.SPRINGTRAP, springtrap, BridgeWinStatus.LOOSE_END);
    }

    private static void broadcastSpringtrapWin(class_3222 springtrap) {
        if (springtrap == null) return;
        for (class_3222 p : springtrap.method_5682().method_3760().method_14571()) {
            // Each online player gets a (10, 120, 10) timing packet and a title and subtitle
            // naming the Springtrap, and one chat line is sent to everyone.
            p.field_13987.method_14364(new class_5905(10, 120, 10));
            p.field_13987.method_14364(new class_5904(
                    class_2561.method_43471("broadcast.anshar.springtrap.win.title")));
            p.field_13987.method_14364(new class_5903(
                    class_2561.method_43469("broadcast.anshar.springtrap.win.subtitle", springtrap.method_5476())));
        }
        springtrap.method_5682().method_3760().method_43514(
                class_2561.method_43469("broadcast.anshar.springtrap.win.chat", springtrap.method_5476()),
                false);
        LOGGER.info("[anshar] Springtrap victory broadcast sent for {}", springtrap.method_7334().getName());
    }
}
