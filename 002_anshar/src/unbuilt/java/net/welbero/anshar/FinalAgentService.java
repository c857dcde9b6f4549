/*
 * Runs a placed, delayed blast for the bomb agent role. deploy takes the shop cost, sets the
 * ability cooldown and stores a Charge keyed by player UUID, which fires 60 ticks later where the
 * player stood. A server tick handler, registered once by initialize, drops charges whose owner is
 * gone, has changed world or can no longer act. It draws a particle ring every fifth tick and
 * calls detonate when the time comes. Charges are also discarded on disconnect, on server stop,
 * and for a single world through clear.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.GameBridge;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;

public final class FinalAgentService {
    /**
     * Holds one pending charge per player; deploy refuses a second while one exists.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    private static boolean initialized;

    private FinalAgentService() {
    }

    public static void initialize() {
        // Keeps the event handlers from being registered twice.
        if (initialized) return;
        initialized = true;

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> CHARGES.clear());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CHARGES.remove(handler.field_14140.method_5667()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy because entries are removed inside the loop.
            for (Map.Entry<UUID, Charge> entry : new ArrayList<>(CHARGES.entrySet())) {
                Charge charge = entry.getValue();
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                // A charge is cancelled silently, without detonating, when its owner left, changed
                // world or fails canAct.
                if (player == null || player.method_37908() != charge.world() || !canAct(player)) {
                    CHARGES.remove(entry.getKey());
                    continue;
                }
                // The entry is removed before detonate, so each charge fires at most once.
                if (charge.world().method_8510() >= charge.detonatesAt()) {
                    CHARGES.remove(entry.getKey());
                    detonate(player, charge);
                } else if (charge.world().method_8510() % 5 == 0L) {
                    // ring of particles marking the blast radius
                    for (int i = 0; i < 24; i++) {
                        // Twenty-four points spaced π/12 apart make a full circle of radius 2.5,
                        // which matches the blast radius in detonate, where 6.25 is 2.5 squared.
                        double angle = i * Math.PI / 12.0;
                        charge.world().method_14199(class_2398.field_11240, charge.center().field_1352 + Math.cos(angle) * 2.5, charge.center().field_1351 + 0.12, charge.center().field_1350 + Math.sin(angle) * 2.5, 1, 0.0, 0.02, 0.0, 0.0);
                    }
                    charge.world().method_43128(null, charge.center().field_1352, charge.center().field_1351, charge.center().field_1350, class_3417.field_15204.comp_349(), class_3419.field_15248, 0.8F, 1.6F);
                }
            }
        });
    }

    public static void clear(class_3218 world) {
        // Compares worlds by identity and drops only the charges placed in that world.
        CHARGES.values().removeIf(charge -> charge.world() == world);
    }

    /**
     * Every condition must hold: an active game, the bomb agent role, alive in survival, no
     * meeting in the player's world, and GamblerService allowing ability use.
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
        // All refusals come before any cost is taken, and the player must also be on the ground.
        if (!canAct(player) || CHARGES.containsKey(player.method_5667())
                || RegulusService.isFrozen(player)
                || JujutsuService.isActionLocked(player)
                || !player.method_24828()) return false;
        GameBridge bridge = AnsharBridge.require();
        BridgeAbility ability = bridge.ability(player);
        BridgeShop shop = bridge.shop(player);
        if (ability.cooldown() > 0) return false;
        // Cost is checked after the cooldown, so a player still on cooldown never sees the cost
        // tip.
        if (shop.balance() < AnsharBalance.BOMB_AGENT_COST) {
            player.method_7353(class_2561.method_43469("tip.agent.cost", AnsharBalance.BOMB_AGENT_COST), true);
            return false;
        }
        shop.setBalance(shop.balance() - AnsharBalance.BOMB_AGENT_COST);
        shop.sync();
        ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.BOMB_AGENT_COOLDOWN_SECONDS));
        ability.sync();
        // The fuse ends at the current world time plus 60 ticks, and the centre is the player's
        // position at deploy time.
        CHARGES.put(player.method_5667(), new Charge(player.method_51469(), player.method_19538(), player.method_37908().method_8510() + 60L));
        // This 60-tick effect lasts exactly as long as the fuse.
        player.method_6092(new class_1293(class_1294.field_5904, 60, 0, false, true, true));
        player.method_7353(class_2561.method_43471("tip.agent.deployed"), true);
        return true;
    }

    private static void detonate(class_3222 owner, Charge charge) {
        GameBridge bridge = AnsharBridge.require();
        class_3218 world = charge.world();
        class_243 center = charge.center();
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, bridge.grenadeExplodeSound(), class_3419.field_15248, 3.0F, 1.0F);
        world.method_14199(class_2398.field_11236, center.field_1352, center.field_1351 + 0.2, center.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        // Victims must be within 2.5 blocks, must not be gambling participants, and must be
        // reached by a ray from just above the centre to their bounding-box centre that hits no
        // block.
        ArrayList<class_3222> victims = new ArrayList<>(world.method_18766(candidate -> bridge.isPlayerAliveAndSurvival(candidate)
                && candidate.method_5707(center) <= 6.25
                && !GamblerService.isParticipant(candidate)
                && world.method_17742(new class_3959(center.method_1031(0.0, 0.25, 0.0), candidate.method_5829().method_1005(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner)).method_17783() == class_239.class_240.field_1333));
        // the owner, if caught in the blast, is killed last
        victims.sort(Comparator.comparing(candidate -> candidate == owner));
        // Game status is rechecked before each kill, so once a kill ends the round, the remaining
        // victims are spared.
        for (class_3222 victim : victims) {
            if (bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) break;
            bridge.killPlayer(victim, true, owner, bridge.deathReason(BridgeDeathReason.GRENADE));
        }
    }

    /**
     * world is held by reference, which the tick handler and clear compare by identity.
     */
    private record Charge(
            class_3218 world,
            class_243 center,
            long detonatesAt
    ) {
    }
}
