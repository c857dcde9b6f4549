/*
 * Runs the Bomb Agent's timed charge. deploy() checks the gates, takes the shop cost and cooldown,
 * and stores one Charge per player. The server tick then either shows warnings or calls detonate()
 * once the world time is reached. Charges are dropped on server stop, on disconnect, through
 * clear() for a world or clearPlayer(), or when the owner can no longer act. initialize() must run
 * once to register these hooks, and repeat calls return early.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;

public final class FinalAgentService {
    /**
     * Holds at most one pending charge per player, since deploy() refuses a second.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    private static boolean initialized;

    private FinalAgentService() { }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> CHARGES.clear());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                CHARGES.remove(handler.field_14140.method_5667()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterating over a copy of the entries lets charges be removed inside the loop.
            for (var entry : new ArrayList<>(CHARGES.entrySet())) {
                Charge charge = entry.getValue();
                var player = server.method_3760().method_14602(entry.getKey());
                // A charge fizzles without exploding if its owner went offline, changed world or
                // lost the ability.
                if (player == null || player.method_37908() != charge.world() || !canAct(player)) {
                    CHARGES.remove(entry.getKey());
                    continue;
                }
                if (charge.world().method_8510() >= charge.detonatesAt()) {
                    CHARGES.remove(entry.getKey());
                    detonate(player, charge);
                } else if (charge.world().method_8510() % 5L == 0L) {
                    AbilityVisuals.warningRing(
                            charge.world(), charge.center(), 0x9C7E57, 2.5, 24);
                    charge.world().method_43128(null, charge.center().field_1352, charge.center().field_1351,
                            charge.center().field_1350,
                            class_3417.field_15204.comp_349(),
                            class_3419.field_15248, 0.8F, 1.6F);
                }
            }
        });
    }

    public static void clear(class_3218 world) {
        CHARGES.values().removeIf(charge -> charge.world() == world);
    }

    public static void clearPlayer(class_3222 player) { CHARGES.remove(player.method_5667()); }

    /**
     * Shared gate for deploying and for keeping a charge alive: an active game, the Bomb Agent
     * role, alive, no meeting, and the ability not blocked.
     */
    private static boolean canAct(class_3222 player) {
        var bridge = AnsharBridge.get();
        return bridge != null
                && bridge.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && bridge.world(player.method_37908()).isRole(player, AnsharRolesBridge.BOMB_AGENT)
                && bridge.isPlayerAliveAndSurvival(player)
                && !GamblerService.isMeeting(player.method_51469())
                && GamblerService.canUseAbility(player, null);
    }

    public static boolean deploy(class_3222 player) {
        if (!canAct(player) || CHARGES.containsKey(player.method_5667())
                || RegulusService.isFrozen(player)
                || JujutsuService.isActionLocked(player)
                || !player.method_24828()) return false;
        var bridge = AnsharBridge.require();
        var ability = bridge.ability(player);
        var shop = bridge.shop(player);
        // Cooldown is checked before cost, so a player on cooldown gets no cost message.
        if (ability.cooldown() > 0) return false;
        if (shop.balance() < AnsharBalance.BOMB_AGENT_COST) {
            player.method_7353(class_2561.method_43469("tip.agent.cost", AnsharBalance.BOMB_AGENT_COST), true);
            return false;
        }
        // Cost and cooldown are taken up front, before the charge is stored.
        shop.setBalance(shop.balance() - AnsharBalance.BOMB_AGENT_COST);
        shop.sync();
        ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.BOMB_AGENT_COOLDOWN_SECONDS));
        ability.sync();
        CHARGES.put(player.method_5667(), new Charge(player.method_51469(), player.method_19538(),
                player.method_37908().method_8510() + 60L));
        // Shows markers, to the owner only, on players within 12 blocks (squared 144) whom the
        // owner can see and who are neither invisible nor marked truly invisible.
        for (var target : player.method_51469().method_18766(
                other -> other != player && bridge.isPlayerAliveAndSurvival(other)
                        && player.method_5858(other) <= 144.0
                        && player.method_6057(other) && !other.method_5767()
                        && !GamblerWorldComponent.KEY.get(player.method_37908()).isTrulyInvisible(other.method_5667())
                        && GamblerService.canUseAbility(player, other)))
            AbilityVisuals.privateMarker(player, target.method_19538(), 0xD9A64E);
        player.method_7270(bridge.lockpick().method_7854());
        AnsharHooks.recordSkillRelease(player);
        // This effect lasts 60 ticks, the same as the fuse.
        player.method_6092(new class_1293(
                class_1294.field_5904, 60, 0, false, true, true));
        player.method_7353(class_2561.method_43471("tip.agent.deployed"), true);
        return true;
    }

    private static void detonate(class_3222 owner, Charge charge) {
        var bridge = AnsharBridge.require();
        class_3218 world = charge.world();
        class_243 center = charge.center();
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                bridge.grenadeExplodeSound(), class_3419.field_15248, 3.0F, 1.0F);
        PhotonVisuals.effect(world, center, "bomb_agent", 0x9C7E57, 2, FxPhase.HIT, 28, 2.0F);
        // Victims are live non-participant players within 2.5 blocks (squared 6.25) of the center.
        // A raycast from just above the center must also reach the center of their bounding box
        // without hitting a block, and the owner is included when in range.
        ArrayList<class_3222> victims = new ArrayList<>(world.method_18766(
                player -> bridge.isPlayerAliveAndSurvival(player)
                        && player.method_5707(center) <= 6.25
                        && !GamblerService.isParticipant(player)
                        && world.method_17742(new class_3959(center.method_1031(0.0, 0.25, 0.0),
                        player.method_5829().method_1005(), class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, owner)).method_17783() == class_239.class_240.field_1333));
        // Sorting on whether each player is the owner puts false first, so the owner dies after
        // everyone else.
        victims.sort(Comparator.comparing(player -> player == owner));
        for (var victim : victims) {
            // Stops killing as soon as a kill ends the game.
            if (bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) break;
            bridge.killPlayer(victim, true, owner,
                    bridge.deathReason(BridgeDeathReason.GRENADE));
        }
    }

    /**
     * The world, the fixed blast center, and the absolute world time at which the charge explodes.
     */
    private record Charge(class_3218 world, class_243 center, long detonatesAt) { }
}
