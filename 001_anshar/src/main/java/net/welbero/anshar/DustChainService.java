/*
 * Tracks Kira dust chains per world, keyed by owner UUID. arm() starts a chain on a first carrier,
 * the server tick spreads it to nearby players, and once recordDeath() sees a marked player die,
 * the tick kills the queued players one at a time. Chains live in a weak map from worlds to
 * insertion-ordered maps, and are wiped on server stop or when the game leaves the active state.
 * Each marked player's KiraComponent holds their dust mark, which clearMarks() removes.
 * initialize() must run once to hook the tick and stop events, and later calls do nothing.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.KiraComponent;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class DustChainService {
    private static final Map<class_3218, Map<UUID, DustChainState>> WORLDS = new WeakHashMap<>();
    private static boolean initialized;

    private DustChainService() { }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WORLDS.clear());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3218 world : server.method_3738()) tick(world);
        });
    }

    public static boolean arm(class_3222 owner, class_3222 source) {
        // Arms Dealers cannot carry the dust.
        if (RoleCombatRules.dealer(source)) return false;
        // The source's component must accept the owner's dust first. If the owner already runs a
        // chain in this world, that acceptance is undone and arming fails, which keeps one chain
        // per owner per world.
        if (!KiraComponent.KEY.get(source).armDust(owner.method_5667())) return false;
        Map<UUID, DustChainState> chains = WORLDS.computeIfAbsent(
                owner.method_51469(), ignored -> new LinkedHashMap<>());
        if (chains.containsKey(owner.method_5667())) {
            KiraComponent.KEY.get(source).clearDustEffect();
            return false;
        }
        chains.put(owner.method_5667(), new DustChainState(source.method_5667()));
        feedback(owner, source, 1);
        return true;
    }

    /**
     * True while any stored chain in the world has been triggered, meaning it is still working
     * through its queued players.
     */
    public static boolean isResolving(class_1937 world) {
        Map<UUID, DustChainState> chains = WORLDS.get(world);
        return chains != null && chains.values().stream().anyMatch(DustChainState::triggered);
    }

    public static void clearOwner(class_3222 owner) {
        for (Map.Entry<class_3218, Map<UUID, DustChainState>> entry : WORLDS.entrySet()) {
            DustChainState chain = entry.getValue().remove(owner.method_5667());
            if (chain != null) clearMarks(entry.getKey(), chain);
        }
    }

    public static void recordDeath(class_3222 victim) {
        Map<UUID, DustChainState> chains = WORLDS.get(victim.method_51469());
        if (chains == null) return;
        chains.values().forEach(chain -> {
            // Marks are cleared at trigger time so the effects end at once, while the chain keeps
            // its own queue of players to kill.
            if (chain.trigger(victim.method_5667())) clearMarks(victim.method_51469(), chain);
        });
    }

    private static void tick(class_3218 world) {
        Map<UUID, DustChainState> chains = WORLDS.get(world);
        if (AnsharBridge.get() == null) return;
        // The active flag is refreshed for every player on every tick, so a removed chain turns it
        // off on the next tick.
        for (class_3222 player : world.method_18456())
            KiraComponent.KEY.get(player).setDustChainActive(chains != null && chains.containsKey(player.method_5667()));
        if (chains == null) return;
        var bridge = AnsharBridge.require();
        var game = bridge.world(world);
        // When the game is no longer active, every chain in this world is discarded, not paused.
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            chains.values().forEach(chain -> clearMarks(world, chain));
            WORLDS.remove(world);
            return;
        }
        // Meetings pause both spreading and detonation.
        if (GamblerService.isMeeting(world)) return;
        // Iterates over a copy so that entries can be removed inside the loop.
        for (Map.Entry<UUID, DustChainState> entry : new ArrayList<>(chains.entrySet())) {
            DustChainState chain = entry.getValue();
            if (!(world.method_18470(entry.getKey()) instanceof class_3222 owner)
                    || !game.isRole(owner, AnsharRolesBridge.KIRA)
                    || !chain.triggered() && !bridge.isPlayerAliveAndSurvival(owner)) {
                clearMarks(world, chain); chains.remove(entry.getKey()); continue;
            }
            if (chain.triggered()) {
                UUID next = chain.next();
                // next() yields at most one player per tick. A player who is missing or already
                // dead uses up that turn and is skipped.
                if (next != null && world.method_18470(next) instanceof class_3222 target
                        && bridge.isPlayerAliveAndSurvival(target)) {
                    AbilityVisuals.impact(world, target.method_19538(), true);
                    bridge.killPlayer(target, true, owner,
                            bridge.deathReason(BridgeDeathReason.GRENADE));
                }
                if (chain.finished()) chains.remove(entry.getKey());
                continue;
            }
            // Spreading needs the carrier, who is the first marked player, to be present and
            // alive.
            if (!(world.method_18470(chain.source()) instanceof class_3222 carrier)
                    || !bridge.isPlayerAliveAndSurvival(carrier)) {
                clearMarks(world, chain); chains.remove(entry.getKey()); continue;
            }
            if (!chain.spreadDue()) continue;
            // Candidates are role holders within 5 blocks of the carrier (squared 25) who are
            // alive, not already marked, not dealers or protected, and not already carrying dust.
            List<class_3222> candidates = world.method_18766(player -> player != owner
                    && player != carrier && game.getRole(player) != null
                    && bridge.isPlayerAliveAndSurvival(player)
                    && !chain.marked().contains(player.method_5667())
                    && !RoleCombatRules.dealer(player)
                    && !AnsharHooks.isProtected(player)
                    && GamblerService.canUseAbility(owner, player)
                    && carrier.method_5858(player) <= 25.0
                    && !KiraComponent.KEY.get(player).hasArmedDust());
            if (!candidates.isEmpty()) {
                class_3222 target = candidates.get(world.field_9229.method_43048(candidates.size()));
                if (KiraComponent.KEY.get(target).armDust(owner.method_5667())) {
                    chain.mark(target.method_5667());
                    // The order shown is the new size of the marked list, so the first spread
                    // shows 2 because the carrier is 1.
                    feedback(owner, target, chain.marked().size());
                }
            }
        }
    }

    private static void feedback(class_3222 owner, class_3222 target, int order) {
        AbilityVisuals.privateSeal(owner, target.method_19538(), 0xA43F56);
        AbilityVisuals.privateSeal(target, target.method_19538(), 0xA43F56);
        target.method_7353(class_2561.method_43469(
                "tip.kira.dust_marked", order), true);
    }

    private static void clearMarks(class_3218 world, DustChainState chain) {
        for (UUID id : chain.marked())
            if (world.method_18470(id) instanceof class_1657 player)
                KiraComponent.KEY.get(player).clearDustEffect();
    }
}
