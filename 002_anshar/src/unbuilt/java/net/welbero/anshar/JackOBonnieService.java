/*
 * Runs the JACK_O_BONNIE role ability. The player places floor traps or throws urns that mark
 * hostile players, then ignites a marked target after a short wind-up, which applies an effect and
 * starts a cooldown. useItem and ignite are the entry points, and the END_SERVER_TICK handler
 * advances traps, urns, marks and pending casts every tick. Per-owner state in STATES is keyed by
 * UUID and tied to one world. Cooldowns live separately in COOLDOWNS, so they outlive state resets
 * from role changes or disconnects. initialize needs a registered bridge and registers its
 * listeners only on its first call.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class JackOBonnieService {
    /**
     * Per-owner ability state. An entry is replaced when the owner's world differs (see state) and
     * is dropped on disconnect, on role change, on server stop, or when tick finds the owner can
     * no longer act.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Cooldowns started by a successful ignition. tick drops an entry once readyAt has passed or
     * its world's game is no longer ACTIVE.
     */
    private static final Map<UUID, Cooldown> COOLDOWNS = new HashMap<>();
    /**
     * Colour vector and scale used for the trap glow, the urn trail and the footstep particles.
     */
    private static final class_2390 EMBER = new class_2390(new Vector3f(1.0f, 0.30f, 0.04f), 0.7f);
    private static boolean initialized;

    private JackOBonnieService() {
    }

    public static void initialize() {
        // Repeat calls return here, so each listener is registered once.
        if (initialized) return;
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(JackOBonnieService::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { STATES.clear(); COOLDOWNS.clear(); });
        // A disconnect discards traps, urns and marks, but any cooldown stays in COOLDOWNS.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.field_14140.method_5667()));
        // Role changes in either direction reset the state, so a re-assigned player starts with no
        // traps or marks.
        AnsharBridge.require().onRoleAssigned((player, role) -> STATES.remove(player.method_5667()));
        AnsharBridge.require().onRoleRemoved((player, role) -> STATES.remove(player.method_5667()));
    }

    /**
     * Drops every owner's state bound to the given world, compared by identity. Cooldowns are not
     * touched.
     */
    public static void clear(class_3218 world) { STATES.values().removeIf(s -> s.world == world); }

    public static boolean isJack(class_1657 player) {
        GameBridge game = AnsharBridge.get();
        // Returns false instead of failing when no bridge is registered, the player is null or the
        // role is undefined.
        return game != null && player != null && AnsharRolesBridge.JACK_O_BONNIE != null
                && game.world(player.method_37908()).isRole(player, AnsharRolesBridge.JACK_O_BONNIE);
    }

    public static boolean isTransformed(class_1657 player) {
        GameBridge game = AnsharBridge.get();
        // Transformed means Jack, in an ACTIVE game, alive in survival and in the bridge's native
        // frenzy. Transformed Jacks cannot use items or shop, and the ignition rules receive the
        // flag.
        return isJack(player) && game.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && game.isPlayerAliveAndSurvival(player) && game.isNativeFrenzy(player);
    }

    /**
     * Base requirement that tick checks each tick to keep the state alive: Jack, ACTIVE game,
     * alive in survival, no Gambler meeting in the world, and Gambler allowing an ability with no
     * target.
     */
    private static boolean canAct(class_3222 player) {
        return isJack(player) && AnsharBridge.require().world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                && !GamblerService.isMeeting(player.method_51469()) && GamblerService.canUseAbility(player, null);
    }

    /**
     * Adds per-cast locks on top of canAct. It is used for new actions and again when a pending
     * cast resolves.
     */
    private static boolean canCast(class_3222 player) {
        return canAct(player) && !AnsharHooks.isFrozen(player) && !RegulusService.isProtected(player)
                && !JujutsuService.isActionLocked(player) && !AnsharHooks.isFinalePending(player);
    }

    /**
     * Decides who traps, urns, marks and ignition may affect: another living survival player in
     * the same world who has a role, cannot use killer features, is not a killer-sided neutral and
     * is not shielded by Gambler, Springtrap or Regulus. A null candidate gives false, so callers
     * can pass an offline lookup directly.
     */
    private static boolean hostile(class_3222 owner, class_3222 candidate) {
        GameBridge game = AnsharBridge.require();
        BridgeWorld world = game.world(owner.method_37908());
        // The role lookup is skipped for null, so the null check below returns false without
        // querying the world.
        BridgeRole role = candidate == null ? null : world.getRole(candidate);
        return candidate != null && candidate != owner && candidate.method_37908() == owner.method_37908()
                && role != null && game.isPlayerAliveAndSurvival(candidate) && !world.canUseKillerFeatures(candidate)
                && !game.isKillerSidedNeutral(role) && GamblerService.canUseAbility(owner, candidate)
                && !SpringtrapService.isProtectedVictim(candidate) && !RegulusService.isProtected(candidate);
    }

    /**
     * Visible unless the entity invisibility check passes, the given status effect is active, or
     * the Gambler world component marks the player truly invisible. This feeds both the footstep
     * trail and the sight input to ignition.
     */
    public static boolean visible(class_1657 player) {
        return !player.method_5767() && !player.method_6059(net.minecraft.class_1294.field_5905)
                && !GamblerWorldComponent.KEY.get(player.method_37908()).isTrulyInvisible(player.method_5667());
    }

    public static boolean canShop(class_3222 player) { return canCast(player) && !isTransformed(player); }

    /**
     * Returns the owner's state. A fresh one is created when none exists or when the stored one
     * belongs to another world, so traps and marks never carry across worlds.
     */
    private static State state(class_3222 owner) {
        return STATES.compute(owner.method_5667(), (uuid, state) -> state != null && state.world == owner.method_37908()
                ? state : new State(owner.method_51469()));
    }

    /**
     * Handles a use of the ember urn (urn true) or the ember seed. On success it consumes one
     * item, puts that item on a 20-tick item cooldown, plays the light sound and records a skill
     * release. Any failed check returns false and consumes nothing.
     */
    public static boolean useItem(class_3222 owner, class_1268 hand, boolean urn) {
        class_1799 stack = owner.method_5998(hand);
        class_1792 required = urn ? AnItems.EMBER_URN : AnItems.EMBER_SEED;
        // Transformed Jacks and items still on the item cooldown are rejected before any state is
        // created.
        if (!stack.method_31574(required) || !canCast(owner) || isTransformed(owner) || owner.method_7357().method_7904(required)) return false;
        State state = state(owner);
        long now = owner.method_37908().method_8510();
        if (urn) {
            // At most two urns may be in flight. A third throw fails without consuming the item.
            if (state.urns.size() >= 2) return false;
            // The urn starts at eye height moving 0.65 blocks per tick along the look vector. It
            // expires after 100 ticks if it hits nothing.
            state.urns.add(new Urn(owner.method_33571(), owner.method_5828(1).method_1021(0.65), now + 100));
        } else {
            // Block raycast up to 4 blocks along the look direction, ignoring the owner.
            class_3965 hit = state.world.method_17742(new class_3959(owner.method_33571(),
                    owner.method_33571().method_1019(owner.method_5828(1).method_1021(4)),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner));
            // A floor needs a block hit on its top face whose block is solid on top. The placement
            // decision, including the trap count, is left to JackOBonnieRules.canPlace.
            boolean floor = hit.method_17783() == class_239.class_240.field_1332 && hit.method_17780() == class_2350.field_11036
                    && state.world.method_8320(hit.method_17777()).method_26206(state.world, hit.method_17777(), class_2350.field_11036);
            if (!JackOBonnieRules.canPlace(state.traps.size(), isTransformed(owner), floor)) {
                owner.method_7353(class_2561.method_43471("tip.anshar.jack.place_failed"), true);
                return false;
            }
            // Raising the trap 0.03 above the hit point keeps later sight rays toward it from
            // starting inside the block.
            class_243 position = hit.method_17784().method_1031(0, 0.03, 0);
            // A trap within 1 block of an existing one (squared distance under 1) is refused
            // silently, without consuming the item.
            if (state.traps.stream().anyMatch(t -> t.position.method_1025(position) < 1)) return false;
            // The trap arms 40 ticks after placement and expires 900 ticks after arming: placed at
            // 1000, it arms at 1040 and expires at 1940. support keeps the hit block so tickTraps
            // can drop the trap when that block stops being solid.
            state.traps.add(new Trap(position, hit.method_17777().method_10062(), now + 40, now + 40 + 900));
        }
        stack.method_7934(1);
        owner.method_7357().method_7906(required, 20);
        owner.method_31548().method_5431();
        sound(owner.method_51469(), owner.method_19538(), false);
        owner.method_7353(class_2561.method_43471(urn ? "tip.anshar.jack.thrown" : "tip.anshar.jack.placed"), true);
        // These are ordinary successful skill presses despite not entering the cooldown map.
        AnsharHooks.recordSkillRelease(owner);
        return true;
    }

    /**
     * Starts a 10-tick wind-up against the nearest valid marked target in front of the owner. The
     * effect is applied later in tick, which checks validity again. Presses are limited to one per
     * 5 ticks, and none starts while a cast is pending or the bridge cooldown is positive.
     */
    public static boolean ignite(class_3222 owner) {
        if (!canCast(owner)) return false;
        State state = state(owner);
        long now = state.world.method_8510();
        if (state.cast != null || now < state.nextRequest || AnsharBridge.require().ability(owner).cooldown() > 0) return false;
        // The limit is set before the target search, so a press that finds no target still blocks
        // presses for 5 ticks.
        state.nextRequest = now + 5;
        class_3222 target = state.world.method_18456().stream()
                .filter(p -> validIgnition(owner, p, state, isTransformed(owner)))
                // Only candidates roughly in front of the owner's look direction qualify.
                .filter(p -> {
                    class_243 direction = p.method_5829().method_1005().method_1020(owner.method_33571());
                    // A player whose box centre is almost at the owner's eye (squared length under
                    // 0.01) passes without a direction test, because normalizing so short a vector
                    // is unreliable. Otherwise a dot product of at least 0.92 allows roughly 23
                    // degrees off the look axis.
                    return direction.method_1027() < 0.01
                            || direction.method_1029().method_1026(owner.method_5828(1)) >= 0.92;
                })
                .min(Comparator.comparingDouble(owner::method_5858))
                .orElse(null);
        if (target == null) {
            owner.method_7353(class_2561.method_43471("tip.anshar.jack.no_mark"), true);
            return false;
        }
        // frenzied stores the transformed flag at press time, so resolution uses the same tier
        // even if frenzy ends during the wind-up.
        state.cast = new Cast(target.method_5667(), now + 10, isTransformed(owner));
        target.method_7353(class_2561.method_43471("tip.anshar.jack.ignite_warning"), true);
        sound(state.world, owner.method_19538(), false);
        return true;
    }

    /**
     * The candidate must be hostile and carry a mark entry. Timing, cooldown, distance, sight and
     * frenzy checks go to JackOBonnieRules.canIgnite, which receives both the current transformed
     * flag and the one passed in. With no cooldown entry, readyAt is passed as 0.
     */
    private static boolean validIgnition(class_3222 owner, class_3222 candidate, State state, boolean transformed) {
        if (!hostile(owner, candidate)) return false;
        Mark mark = state.marks.get(candidate.method_5667());
        Cooldown cooldown = COOLDOWNS.get(owner.method_5667());
        return mark != null && JackOBonnieRules.canIgnite(state.world.method_8510(), mark.expires,
                cooldown == null ? 0 : cooldown.readyAt, owner.method_5858(candidate),
                visible(candidate) && owner.method_6057(candidate), true, isTransformed(owner), transformed);
    }

    /**
     * Runs once per server tick. It first prunes and re-applies cooldowns. Then, for each state,
     * it drops stale marks, resolves a finished cast, and advances traps and urns; every 8 ticks
     * it also draws footstep particles.
     */
    private static void tick(MinecraftServer server) {
        GameBridge game = AnsharBridge.get();
        if (game == null) return;
        // Cooldowns end early once their world's game is no longer ACTIVE, so a new round does not
        // inherit them.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue().readyAt <= e.getValue().world.method_8510()
                || game.world(e.getValue().world).gameStatus() != BridgeGameStatus.ACTIVE);
        for (Map.Entry<UUID, Cooldown> entry : COOLDOWNS.entrySet()) {
            class_3222 owner = server.method_3760().method_14602(entry.getKey());
            if (owner == null || !isJack(owner)) continue;
            // Remaining ticks, clamped at 0. If the bridge cooldown has fallen below this, it is
            // raised back. The sync is sent only when owner.field_6012 is a multiple of 20.
            int actual = (int) Math.max(0, entry.getValue().readyAt - entry.getValue().world.method_8510());
            if (game.ability(owner).cooldown() < actual) {
                game.ability(owner).setCooldown(actual);
                if (owner.field_6012 % 20 == 0) game.ability(owner).sync();
            }
        }
        // Iterates a copy because the loop removes entries from STATES.
        for (Map.Entry<UUID, State> entry : new ArrayList<>(STATES.entrySet())) {
            class_3222 owner = server.method_3760().method_14602(entry.getKey());
            State state = entry.getValue();
            // State is discarded when the owner is offline, has changed world or fails canAct.
            // Traps, urns, marks and any pending cast are lost with it.
            if (owner == null || owner.method_37908() != state.world || !canAct(owner)) { STATES.remove(entry.getKey()); continue; }
            long now = state.world.method_8510();
            // Marks also vanish when the marked player is offline, because hostile returns false
            // for null.
            state.marks.entrySet().removeIf(e -> e.getValue().expires <= now
                    || !hostile(owner, server.method_3760().method_14602(e.getKey())));
            if (state.cast != null && state.cast.finishes <= now) {
                Cast cast = state.cast;
                // The cast is cleared before the checks, so a failed resolution is not retried
                // next tick.
                state.cast = null;
                class_3222 target = server.method_3760().method_14602(cast.target);
                // An offline target arrives here as null. validIgnition rejects it, so
                // blocksControl is never reached with null.
                if (!canCast(owner) || !validIgnition(owner, target, state, cast.frenzied) || JujutsuService.blocksControl(target)) {
                    owner.method_7353(class_2561.method_43471("tip.anshar.jack.interrupted"), true);
                } else {
                    // A successful ignition consumes the mark and applies the effect: 30 ticks at
                    // amplifier 1 when frenzied, otherwise 40 ticks at amplifier 0. It also starts
                    // an 800-tick cooldown, kept both in COOLDOWNS and in the bridge.
                    state.marks.remove(target.method_5667());
                    target.method_6092(new class_1293(net.minecraft.class_1294.field_5909, cast.frenzied ? 30 : 40, cast.frenzied ? 1 : 0, false, true, true));
                    COOLDOWNS.put(owner.method_5667(), new Cooldown(state.world, now + 800));
                    game.ability(owner).setCooldown(800);
                    game.ability(owner).sync();
                    AnsharHooks.recordSkillRelease(owner);
                    owner.method_7353(class_2561.method_43471("tip.anshar.jack.ignited"), true);
                    sound(state.world, target.method_19538(), true);
                    state.world.method_14199(net.minecraft.class_2398.field_11240, target.method_23317(), target.method_23318() + 0.2, target.method_23321(), 8, 0.2, 0.1, 0.2, 0.01);
                }
            }
            tickTraps(owner, state, now);
            tickUrns(owner, state, now);
            // Footprints are drawn only for marked targets that are visible and within 10 blocks
            // (squared distance 100).
            if (now % 8 == 0) {
                for (Map.Entry<UUID, Mark> mark : state.marks.entrySet()) {
                    class_3222 target = server.method_3760().method_14602(mark.getKey());
                    if (target == null || !visible(target) || owner.method_5858(target) > 100) continue;
                    // A new footprint appears only after the target moves at least 0.4 blocks
                    // (squared 0.16) from the last one.
                    if (target.method_19538().method_1025(mark.getValue().lastFootstep) < 0.16) continue;
                    mark.getValue().lastFootstep = target.method_19538();
                    state.world.method_14166(owner, EMBER, false, target.method_23317(), target.method_23318() + 0.04, target.method_23321(), 2, 0.08, 0.01, 0.08, 0);
                }
            }
        }
    }

    /**
     * For each trap, tickTraps first checks removal and draws particles every 10 ticks. Each
     * hostile player near the trap with clear sight to it then either advances disarming or
     * triggers it. One disarm or trigger removes the trap and skips the remaining players.
     */
    private static void tickTraps(class_3222 owner, State state, long now) {
        Iterator<Trap> iterator = state.traps.iterator();
        while (iterator.hasNext()) {
            Trap trap = iterator.next();
            // A trap is removed when it has expired, when the world check on its support position
            // fails, or when the support block is no longer solid on top.
            if (trap.expires <= now || !state.world.method_22340(trap.support)
                    || !state.world.method_8320(trap.support).method_26206(state.world, trap.support, class_2350.field_11036)) {
                iterator.remove();
                continue;
            }
            if (now % 10 == 0) state.world.method_14199(EMBER, trap.position.field_1352,
                    trap.position.field_1351, trap.position.field_1350, 3, 0.15, 0.01, 0.15, 0);
            // Disarm progress is discarded for UUIDs the world no longer finds as entities.
            trap.disarming.keySet().removeIf(uuid -> state.world.method_18470(uuid) == null);
            boolean removed = false;
            for (class_3222 candidate : state.world.method_18456()) {
                // A player who fails hostility, the range check of 4, or clear sight from the eyes
                // to just above the trap loses any disarm progress.
                if (!hostile(owner, candidate) || candidate.method_5707(trap.position) > 4
                        || !clearSight(state.world, candidate.method_33571(), trap.position.method_1031(0, 0.1, 0), candidate)) {
                    trap.disarming.remove(candidate.method_5667());
                    continue;
                }
                class_243 feet = candidate.method_19538().method_1020(trap.position);
                // The trigger zone reaches at most 0.65 blocks horizontally (0.4225 is 0.65
                // squared) and less than 0.8 blocks vertically from the trap.
                boolean triggerHose = feet.field_1352 * feet.field_1352 + feet.field_1350 * feet.field_1350 <= 0.4225
                        && Math.abs(feet.field_1351) < 0.8;
                class_243 toTrap = trap.position.method_1020(candidate.method_33571()).method_1029();
                // Disarming needs a player outside the trigger zone who passes the method_5715
                // check, looks at the trap within a dot of 0.96 (about 16 degrees), and is neither
                // frozen nor action-locked.
                if (!triggerHose && candidate.method_5715() && toTrap.method_1026(candidate.method_5828(1)) > 0.96
                        && !AnsharHooks.isFrozen(candidate) && !JujutsuService.isActionLocked(candidate)) {
                    // Each qualifying tick adds 1. Progress is reported at every multiple of 10,
                    // and the trap falls at 30. Breaking off clears the entry, so 30 consecutive
                    // ticks are needed.
                    int progress = trap.disarming.merge(candidate.method_5667(), 1, Integer::sum);
                    if (progress % 10 == 0) candidate.method_7353(class_2561.method_43469("tip.anshar.jack.disarming", progress, 30), true);
                    if (progress >= 30) { candidate.method_7353(class_2561.method_43471("tip.anshar.jack.disarmed"), true); removed = true; break; }
                } else {
                    trap.disarming.remove(candidate.method_5667());
                }
                // Standing in the zone triggers the trap only once it is armed; before that the
                // player passes over it harmlessly.
                if (now >= trap.armed && triggerHose) { mark(owner, candidate, state, now); removed = true; break; }
            }
            if (removed) iterator.remove();
        }
    }

    /**
     * Each tick moves every urn one step along its velocity, raycasting blocks and testing hostile
     * players' boxes enlarged by 0.15. The nearest contact ends the flight.
     */
    private static void tickUrns(class_3222 owner, State state, long now) {
        Iterator<Urn> iterator = state.urns.iterator();
        while (iterator.hasNext()) {
            Urn urn = iterator.next();
            // Expired urns, and urns whose position fails the world check, are dropped without
            // effect.
            if (urn.expires <= now || !state.world.method_22340(class_2338.method_49638(urn.position))) { iterator.remove(); continue; }
            class_243 step = urn.position.method_1019(urn.velocity);
            class_3965 hit = state.world.method_17742(new class_3959(urn.position, step,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner));
            // On a miss the impact point is the end of the step. A block hit shortens it to the
            // hit point.
            class_243 impact = hit.method_17783() == class_239.class_240.field_1333 ? step : hit.method_17784();
            boolean stop = hit.method_17783() != class_239.class_240.field_1333;
            double bestDistance = urn.position.method_1025(impact);
            for (class_3222 candidate : state.world.method_18456()) {
                if (!hostile(owner, candidate)) continue;
                Optional<class_243> entityHit = candidate.method_5829().method_1014(0.15).method_992(urn.position, impact);
                if (entityHit.isPresent()) {
                    double distance = urn.position.method_1025(entityHit.get());
                    // Player hits compete with the block hit by squared distance from the current
                    // position, so a player in front of a wall is struck first. A tie goes to the
                    // player.
                    if (distance <= bestDistance) { bestDistance = distance; impact = entityHit.get(); stop = true; }
                }
            }
            if (stop) {
                // Keep the authoritative anchor outside any solid struck by the curved path.
                class_243 anchor = impact.method_1020(urn.velocity.method_1029().method_1021(0.03));
                for (class_3222 candidate : state.world.method_18456()) {
                    // Marks every hostile player whose box centre is within 1.5 blocks of the
                    // anchor and has clear sight from it. The owner is passed as the entity the
                    // ray ignores.
                    if (hostile(owner, candidate) && candidate.method_5829().method_1005().method_1025(anchor) <= 1.5 * 1.5
                            && clearSight(state.world, anchor, candidate.method_5829().method_1005(), owner)) mark(owner, candidate, state, now);
                }
                sound(state.world, anchor, true);
                state.world.method_14199(net.minecraft.class_2398.field_11240, anchor.field_1352,
                        anchor.field_1351, anchor.field_1350, 10, 0.25, 0.25, 0.25, 0.015);
                iterator.remove();
            } else {
                urn.position = step;
                // Velocity loses 2% and drops 0.03 each tick, which curves the path. For example,
                // a level throw at 0.65 becomes 0.637 forward and -0.03 vertical after one tick.
                urn.velocity = urn.velocity.method_1021(0.98).method_1031(0, -0.03, 0);
                state.world.method_14199(EMBER, step.field_1352, step.field_1351, step.field_1350, 2, 0.03, 0.03, 0.03, 0);
            }
        }
    }

    /**
     * True when a block raycast between the two points, ignoring the given entity, hits nothing.
     */
    private static boolean clearSight(class_3218 world, class_243 from, class_243 to, class_1657 owner) {
        return world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, owner)).method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Sets or refreshes a 120-tick mark and stores the target's position as the first footprint.
     * Messages go out only when the target had no mark, so triggering again just extends it.
     */
    private static void mark(class_3222 owner, class_3222 target, State state, long now) {
        boolean fresh = !state.marks.containsKey(target.method_5667());
        state.marks.put(target.method_5667(), new Mark(now + 120, target.method_19538()));
        if (fresh) {
            target.method_7353(class_2561.method_43471("tip.anshar.jack.marked"), true);
            owner.method_7353(class_2561.method_43471("tip.anshar.jack.triggered"), true);
        }
    }

    /**
     * Plays the second sound when strong is true and the first otherwise, at volume 0.6 and pitch
     * 1.1, with no source player passed.
     */
    private static void sound(class_3218 world, class_243 pos, boolean strong) {
        world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                strong ? net.minecraft.class_3417.field_42577 : net.minecraft.class_3417.field_15013,
                net.minecraft.class_3419.field_15248, 0.6f, 1.1f);
    }

    /**
     * One owner's traps, in-flight urns, marks keyed by target UUID, pending cast and press limit,
     * all tied to a single world.
     */
    private static final class State {
        final class_3218 world; final List<Trap> traps = new ArrayList<>(); final List<Urn> urns = new ArrayList<>();
        final Map<UUID, Mark> marks = new HashMap<>(); Cast cast; long nextRequest;
        State(class_3218 world) { this.world = world; }
    }
    /**
     * disarming maps a player UUID to that player's consecutive disarm ticks for this trap.
     */
    private static final class Trap { final class_243 position; final class_2338 support; final long armed, expires; final Map<UUID, Integer> disarming = new HashMap<>();
        Trap(class_243 p, class_2338 s, long a, long e) { position = p; support = s; armed = a; expires = e; } }
    /**
     * position and velocity are replaced on every step of the flight.
     */
    private static final class Urn { class_243 position, velocity; final long expires;
        Urn(class_243 position, class_243 velocity, long expires) { this.position = position; this.velocity = velocity; this.expires = expires; } }
    /**
     * lastFootstep is the position where the latest footprint was drawn.
     */
    private static final class Mark { final long expires; class_243 lastFootstep;
        Mark(long expires, class_243 position) { this.expires = expires; lastFootstep = position; } }
    /**
     * A wind-up toward target that resolves once the world time reaches finishes.
     */
    private record Cast(UUID target, long finishes, boolean frenzied) {}
    /**
     * The world is kept so tick can compare readyAt against that world's time.
     */
    private record Cooldown(class_3218 world, long readyAt) {}
}
