/*
 * Runs the scavenger role for each world. While a game is active, it records dead players' dropped
 * item entities and the stacks taken off them. A living scavenger who uses a dead player's body
 * sells that body's contents once for shop balance. Reaching the income goal starts a countdown
 * that ends the round as an independent scavenger win. Per-world data lives in a Round inside
 * ROUNDS and is dropped once the game stops being ACTIVE, while per-player progress lives in
 * ScavengerComponent and is cleared by clearPlayer. initialize must run first, because it
 * registers the tick, body-use and cleanup hooks that drive everything else.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.ScavengerComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ScavengerService {
    /**
     * Keyed weakly by world so an unloaded world's round can be collected; server stop also clears
     * it outright.
     */
    private static final Map<class_3218, Round> ROUNDS = new WeakHashMap<>();
    /**
     * Guards initialize so the hooks are registered only once, however many times it is called.
     */
    private static boolean initialized;

    private ScavengerService() {}

    /**
     * Round state for one world, created lazily and discarded when the game there stops being
     * ACTIVE.
     */
    private static final class Round {
        /**
         * Count of living players taken once, on the first active tick where it is still 0; it
         * sizes every scavenger goal for the round.
         */
        int participants;
        /**
         * Scavengers already given a goal this round; a failed add is how tick tells a returning
         * player from a new one.
         */
        final Set<UUID> players = new HashSet<>();
        /**
         * Entity UUIDs of bodies already sold, so each body pays out at most once.
         */
        final Set<UUID> sold = new HashSet<>();
        /**
         * Captured drop entities per victim; a key here is what makes corpse return an inventory
         * at all.
         */
        final Map<UUID, List<class_1542>> corpses = new HashMap<>();
        /**
         * Copies of stacks removed from victims, served after the drops in the corpse view.
         */
        final Map<UUID, List<class_1799>> retained = new HashMap<>();
    }

    public static boolean isRat(class_1657 player) { return IdentityService.isRole(player, "scavenger"); }
    /**
     * True only while a scavenger's final countdown runs and they are alive in survival in an
     * ACTIVE game.
     */
    public static boolean hidden(class_1657 player) {
        return isRat(player) && ScavengerComponent.KEY.get(player).moment
                && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                && AnsharBridge.require().world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE;
    }

    /**
     * Truncates the configured double toward zero, so a setting of 2.9 yields 2.
     */
    public static int config(String key) { return (int) AnsharNumericConfig.value(key); }

    /**
     * A player counts as alive only if the bridge reports them alive in survival, not eliminated,
     * and holding a role.
     */
    public static boolean alive(class_1657 player) {
        return AnsharBridge.require().isPlayerAliveAndSurvival(player)
                && !AnsharBridge.require().isPlayerEliminated(player)
                && AnsharBridge.require().world(player.method_37908()).getRole(player) != null;
    }

    /**
     * Counts the entries method_18766 returns for the alive predicate; tick uses this to set
     * participants.
     */
    public static int living(class_3218 world) { return world.method_18766(ScavengerService::alive).size(); }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        RoleEventMusic.initialize();
        // Dropping every round on server stop keeps no stale world keys across a restart in the
        // same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ROUNDS.clear());
        // Changing world resets scavenger progress and forgets the player in all rounds, so on
        // return tick treats them as new and sets a fresh goal.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            clearPlayer(player);
            for (Round round : ROUNDS.values()) round.players.remove(player.method_5667());
        });
        // Returns field_5811 unless the user isRat, used hand field_5808 and the entity is a
        // player body. Otherwise it returns field_5812 even if loot later refuses.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!(isRat(player) && hand == class_1268.field_5808 && AnsharBridge.require().isPlayerBody(entity))) {
                return class_1269.field_5811;
            }
            if (player instanceof class_3222 serverPlayer) loot(serverPlayer, entity);
            return class_1269.field_5812;
        });
        // Skips the whole tick until a bridge is available, since tick calls
        // AnsharBridge.require().
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (AnsharBridge.get() == null) return;
            for (class_3218 world : server.method_3738()) tick(world);
        });
    }

    private static void tick(class_3218 world) {
        GameBridge bridge = AnsharBridge.require();
        // Leaving ACTIVE ends the round: players tracked in it who are still in this world get
        // their component reset.
        if (bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
            Round old = ROUNDS.remove(world);
            if (old != null) for (UUID uuid : old.players) {
                class_3222 player = world.method_8503().method_3760().method_14602(uuid);
                if (player != null && player.method_37908() == world) clearPlayer(player);
            }
            return;
        }
        Round round = ROUNDS.computeIfAbsent(world, key -> new Round());
        // Retried while 0, so a round that began with no living players picks up the count once
        // someone is alive.
        if (round.participants == 0) round.participants = living(world);
        for (class_3222 player : world.method_18456()) {
            if (alive(player)) {
                // A player alive again is no longer a corpse, so their captured items are
                // forgotten.
                round.corpses.remove(player.method_5667());
                round.retained.remove(player.method_5667());
            }
            // A tracked player who no longer has the role loses leftover progress; the goal check
            // avoids resetting an already-clear component every tick.
            if (!isRat(player)) {
                if (round.players.contains(player.method_5667())
                        && ScavengerComponent.KEY.get(player).goal > 0) clearPlayer(player);
                continue;
            }
            // Dead scavengers lose their progress, including any running countdown.
            if (!alive(player)) {
                if (ScavengerComponent.KEY.get(player).goal > 0) clearPlayer(player);
                continue;
            }
            ScavengerComponent state = ScavengerComponent.KEY.get(player);
            // A new scavenger, or one whose goal was cleared, gets a fresh goal from participants
            // and the base goal.
            if (round.players.add(player.method_5667()) || state.goal == 0) {
                state.reset();
                state.goal = ScavengerRules.goal(round.participants,
                        config("scavenger_base_goal"));
                state.sync();
            }
            if (state.moment && !GamblerService.isMeeting(world)) {
                // Ticks left until deadline, floored at 0; the round timer is cut to match each
                // tick.
                int left = (int) Math.max(0L, state.deadline - world.method_8510());
                bridge.limitRoundTime(world, left);
                // The scavenger wins when the countdown ends, the round timer runs out, or no
                // other alive non-dealer player remains; returning stops this world's tick at
                // once.
                if (left == 0 || bridge.remainingRoundTicks(world) <= 0
                        || world.method_18766(other -> other != player && alive(other) && !RoleCombatRules.dealer(other)).isEmpty()) {
                    AnsharWinLogic.finishIndependent(world, new AnsharWinLogic.IndependentWin(
                            AnsharWinLogic.Kind.SCAVENGER, player, BridgeWinStatus.LOOSE_END));
                    return;
                }
            } else if (state.moment) {
                // Meetings pause the countdown.
                state.deadline++;
                // Syncing only when world time is a multiple of 20 limits the paused deadline to
                // about one update per second.
                if (world.method_8510() % 20L == 0L) state.sync();
            }
        }
    }

    public static void clearPlayer(class_3222 player) {
        ScavengerComponent.KEY.get(player).reset();
    }

    /**
     * Records a victim's dropped item entity, but only during an ACTIVE game with at least one
     * living scavenger in that world.
     */
    public static void captureDrop(class_1657 victim, class_1542 drop) {
        if (!(victim.method_37908() instanceof class_3218 world) || drop == null
                || AnsharBridge.get() == null
                || AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE
                || world.method_18766(player -> isRat(player) && alive(player)).isEmpty()) return;
        Round round = ROUNDS.computeIfAbsent(world, key -> new Round());
        // Several drops from one victim gather in one list, in the order they are captured.
        round.corpses.computeIfAbsent(victim.method_5667(), key -> new ArrayList<>()).add(drop);
    }

    /**
     * Moves a copy of the stack into the round's retained list and empties the original, under the
     * same conditions as captureDrop.
     */
    public static void captureRetained(class_1657 victim, class_1799 stack) {
        if (!(victim.method_37908() instanceof class_3218 world) || stack.method_7960()
                || AnsharBridge.get() == null
                || AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE
                || world.method_18766(player -> isRat(player) && alive(player)).isEmpty()) return;
        Round round = ROUNDS.computeIfAbsent(world, key -> new Round());
        // Creates an empty drop list if needed so that corpse still returns an inventory for a
        // victim who had only retained items.
        round.corpses.computeIfAbsent(victim.method_5667(), key -> new ArrayList<>());
        round.retained.computeIfAbsent(victim.method_5667(), key -> new ArrayList<>()).add(stack.method_7972());
        // Setting the count to 0 empties the victim's stack after the copy was taken, so the item
        // exists only in retained.
        stack.method_7939(0);
        victim.method_31548().method_5431();
    }

    /**
     * Builds an inventory over a victim's captured items, or returns null if nothing was captured
     * for that owner.
     */
    public static class_1263 corpse(class_3218 world, UUID owner) {
        Round round = ROUNDS.get(world);
        List<class_1542> drops = round == null ? null : round.corpses.get(owner);
        if (drops == null) return null;
        List<class_1799> retained = round.retained.getOrDefault(owner, List.of());
        // Slots run through the drops first, then the retained stacks; with 3 drops and 2 retained
        // there are 5 slots and slot 4 reads retained index 1.
        return new class_1277(drops.size() + retained.size()) {
            @Override
            public class_1799 method_5441(int slot) {
                // Replaces the retained entry with field_8037 and returns the old one, so a second
                // read of the slot gives field_8037.
                if (slot >= drops.size()) return retained.set(slot - drops.size(), class_1799.field_8037);
                class_1542 drop = drops.get(slot);
                // A drop that was already removed or is now in another world gives field_8037
                // instead of a stack.
                if (drop.method_31481() || drop.method_37908() != world) return class_1799.field_8037;
                class_1799 stack = drop.method_6983().method_7972();
                drop.method_31472();
                return stack;
            }
        };
    }

    /**
     * Sells a body's inventory to the scavenger and may start the final countdown when income
     * reaches the goal.
     */
    private static void loot(class_3222 player, class_1297 body) {
        GameBridge bridge = AnsharBridge.require();
        class_3218 world = player.method_51469();
        // Refuses silently outside an ACTIVE game, while dead, in a meeting, frozen, when the
        // ability is blocked, or when the body is gone, more than 4 blocks away (squared 16) or
        // not in line of sight.
        if (bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE
                || !alive(player) || GamblerService.isMeeting(world) || AnsharHooks.isFrozen(player)
                || !GamblerService.canUseAbility(player, null)
                || body.method_31481() || player.method_5858(body) > 16D || !player.method_6057(body)) return;
        UUID owner = bridge.bodyOwner(body);
        // A body with no owner, or the scavenger's own body, cannot be sold.
        if (owner == null || owner.equals(player.method_5667())) return;
        class_1657 former = world.method_18470(owner);
        // Bodies of owners who are still alive are skipped.
        if (former != null && alive(former)) return;
        Round round = ROUNDS.get(world);
        if (round == null) return;
        class_1263 inventory = bridge.corpseInventory(body);
        if (inventory == null) return;
        int income = 0;
        // Only the first sale of a body pays; repeated use leaves income at 0 but still shows the
        // sale message.
        if (round.sold.add(body.method_5667())) {
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5441(slot);
                if (stack.method_7960()) continue;
                int price = bridge.corpseItemPrice(stack);
                // A negative price means no price, so the configured unpriced value is used
                // instead.
                if (price < 0) price = config("scavenger_unpriced_value");
                // Summed in long and capped at Integer.MAX_VALUE so a huge sale cannot wrap to a
                // negative income.
                income = (int) Math.min(Integer.MAX_VALUE, income + (long) ScavengerRules.sale(
                        price, stack.method_7947(), config("scavenger_item_cap")));
            }
            inventory.method_5431();
            BridgeShop shop = bridge.shop(player);
            shop.setBalance((int) Math.min(Integer.MAX_VALUE, (long) shop.balance() + income));
            shop.sync();
            ScavengerComponent state = ScavengerComponent.KEY.get(player);
            state.income = (int) Math.min(Integer.MAX_VALUE, (long) state.income + income);
            // Starts the final countdown once, the first time income reaches a positive goal.
            if (!state.moment && state.goal > 0 && state.income >= state.goal) {
                state.moment = true;
                // Countdown is the configured seconds times 20, capped by the round time left;
                // with 30 seconds and 400 ticks remaining, it lasts 400 ticks, not 600.
                int ticks = Math.min(Math.max(0, bridge.remainingRoundTicks(world)),
                        config("scavenger_final_seconds") * 20);
                state.deadline = world.method_8510() + ticks;
                bridge.limitRoundTime(world, ticks);
                IdentityService.announce(world, class_2561.method_43471("message.anshar.scavenger_moment"));
                RoleEventMusic.start(player, "scavenger_feast", config("scavenger_music") != 0);
                AbilityVisuals.publicRelease(player, player.method_19538(), 0xDEC675, 5);
            }
            state.sync();
        }
        // Reports the sale income to the scavenger, 0 for a body that was already sold.
        player.method_7353(class_2561.method_43469("tip.anshar.scavenger_sale", income), false);
    }
}
