/*
 * Runs timed role abilities for ReZeroRole players during an active round. use() checks a request
 * and records a pending Cast. The per-world server tick then either interrupts that cast or, once
 * its end time passes, hands it to complete(), which applies the role's effect and sets a
 * cooldown. Persistent per-player values live in the compound from ReZeroComponent and are pushed
 * with sync(). In-memory maps keyed by player UUID hold casts, Emilia ground zones, Roswaal marks,
 * counted tasks and Echidna observations. initialize() must run to hook the tick, disconnect and
 * server-stop events; assigned() seeds a player and clearPlayer() wipes one.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.component.ReZeroComponent;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class ReZeroService {
    /**
     * The time each world was first seen ACTIVE, set once by putIfAbsent in tick() and removed by
     * clear(). Echidna's submit waits 4800 ticks from this value. Weak keys let an unloaded world
     * drop out of the map.
     */
    private static final Map<class_3218, Long> STARTED = new WeakHashMap<>();
    /**
     * At most one pending cast per caster. While an entry exists, ready() is false, so a second
     * cast cannot start until tick() removes the first.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();
    /**
     * One live ground zone per Emilia caster. A new cast replaces the caster's previous zone.
     */
    private static final Map<UUID, Zone> ZONES = new HashMap<>();
    /**
     * Roswaal mark counters per owner. They are dropped by clearTransient and, during a meeting,
     * for owners found in the ticking world.
     */
    private static final Map<UUID, TriuneMarks> MARKS = new HashMap<>();
    /**
     * Distinct task names credited to each player, capped at 32 entries, so repeating a task gives
     * no further credit.
     */
    private static final Map<UUID, Set<String>> TASKS = new HashMap<>();
    /**
     * Distinct players each Echidna has observed. The set size is copied into the "observations"
     * value.
     */
    private static final Map<UUID, Set<UUID>> RECORDS = new HashMap<>();
    private static boolean initialized;

    private ReZeroService() {
    }

    /**
     * A null player yields null. Every caller treats a null result as "no ReZero role".
     */
    public static ReZeroRole role(class_1657 player) {
        return player == null ? null : ReZeroRole.find(SubaruIfService.role(player));
    }

    private static class_2487 data(class_1657 player) {
        return ReZeroComponent.KEY.get(player).data;
    }

    private static void sync(class_1657 player) {
        ReZeroComponent.KEY.get(player).sync();
    }

    /**
     * Most gates start here. It needs a bridge, an ACTIVE game in the player's world, a role entry
     * for the player's UUID, the bridge's alive-and-survival check, and no elimination.
     */
    private static boolean active(class_1657 player) {
        var bridge = AnsharBridge.get();
        return bridge != null && bridge.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && bridge.world(player.method_37908()).getRoles().containsKey(player.method_5667())
                && bridge.isPlayerAliveAndSurvival(player) && !bridge.isPlayerEliminated(player);
    }

    public static boolean pacifist(class_1657 player) {
        return active(player) && role(player) == ReZeroRole.ECHIDNA;
    }

    public static boolean silenced(class_1657 player) {
        // Silence lasts while the stored "silence" end time is later than the current time, and it
        // only counts for active players.
        return active(player) && data(player).method_10537("silence") > player.method_37908().method_8510();
    }

    public static int remaining(class_1657 player) {
        // Counts down to whichever is later, the ability cooldown or the initial unlock. For
        // example, with unlock 1600, cooldown 1200 and time 1500, the result is 100. The clamp
        // turns past times into 0 and keeps the long difference within int range.
        return Math.clamp(
                Math.max(data(player).method_10537("cooldown"), data(player).method_10537("unlock")) - player.method_37908().method_8510(),
                0, Integer.MAX_VALUE);
    }

    public static void initialize() {
        // The flag keeps repeated calls from registering the same handlers twice.
        if (initialized) return;
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // tick() calls AnsharBridge.require(), so worlds are only ticked while a bridge
            // exists.
            if (AnsharBridge.get() != null) {
                for (var world : server.method_3738()) tick(world);
            }
        });
        // A disconnect drops only transient state. Task history, records and component data stay
        // until clearPlayer.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> clearTransient(handler.field_14140));
        // Stopping the server empties every static map, so nothing carries into a later server in
        // the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            STARTED.clear();
            CASTS.clear();
            ZONES.clear();
            MARKS.clear();
            TASKS.clear();
            RECORDS.clear();
        });
    }

    public static void assigned(class_3222 player) {
        // Starts from a full reset, so reassignment also discards old uses, purchases, tasks and
        // records.
        clearPlayer(player);
        var role = role(player);
        if (role == null) return;
        var state = data(player);
        state.method_10582("role", role.id);
        // The world id and position stored here form the anchor. Echidna must stay within a
        // squared distance of 4 of it to submit or take tea, and tick() re-anchors on a world
        // change.
        state.method_10582("world", player.method_37908().method_27983().method_29177().toString());
        state.method_10549("anchorX", player.method_23317());
        state.method_10549("anchorY", player.method_23318());
        state.method_10549("anchorZ", player.method_23321());
        // Abilities unlock 600 ticks after assignment; for example, assigned at 1000 means usable
        // from 1600.
        state.method_10544("unlock", player.method_37908().method_8510() + 600L);
        sync(player);
    }

    private static class_243 anchor(class_1657 player) {
        var state = data(player);
        return new class_243(state.method_10574("anchorX"), state.method_10574("anchorY"), state.method_10574("anchorZ"));
    }

    private static boolean ready(class_3222 player) {
        // The ability cooldown is not checked here: use() adds remaining() itself. Item use relies
        // on the item cooldown instead, except for Roswaal's item.
        return active(player) && role(player) != null
                && !GamblerService.isMeeting(player.method_51469())
                && !AnsharHooks.isFrozen(player)
                && GamblerService.canUseAbility(player, null)
                && player.method_37908().method_8510() >= data(player).method_10537("unlock")
                && !CASTS.containsKey(player.method_5667());
    }

    private static boolean targetable(class_3222 actor, class_3222 target, double range) {
        // Distance is compared squared, so a range of 7 allows a squared distance up to 49. The
        // same rules apply when a cast starts, when it completes, and to zone victims at range 8.
        return target != null && active(target) && actor.method_37908() == target.method_37908()
                && actor.method_5858(target) <= range * range && actor.method_6057(target)
                && !RoleCombatRules.dealer(target)
                && !AnsharHooks.isProtected(target) && !AnsharHooks.isFrozen(target)
                && JackOBonnieService.visible(target) && GamblerService.canUseAbility(actor, target);
    }

    private static class_3222 target(class_3222 player, double range) {
        // Casts a segment from method_33571 along the look vector, scaled to the range. It keeps
        // candidates whose box, grown by 0.15, meets the segment, then picks the nearest. It
        // returns null when none qualify.
        var start = player.method_33571();
        var end = start.method_1019(player.method_5828(1).method_1021(range));
        return (class_3222) player.method_51469().method_18766(candidate -> candidate != player
                        && targetable(player, candidate, range)
                        && candidate.method_5829().method_1014(0.15).method_992(start, end).isPresent())
                .stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
    }

    public static boolean use(class_3222 player) {
        // Not-ready or cooling attempts fail silently; later checks report through unavailable().
        if (!ready(player) || remaining(player) > 0) return false;
        var role = role(player);
        var state = data(player);
        // Felix reaches 3 blocks, every other role 7.
        var target = target(player, role == ReZeroRole.FELIX ? 3 : 7);
        // Sneaking makes Reinhard and Felix target themselves instead of the aimed player.
        if (role == ReZeroRole.REINHARD && player.method_5715()) target = player;
        if (role == ReZeroRole.FELIX && player.method_5715()) target = player;
        // A sneaking Echidna attempts the win condition instead of an observation.
        var submit = role == ReZeroRole.ECHIDNA && player.method_5715();
        // Reinhard gets a single use in total and cannot shield an already shielded target.
        if (role == ReZeroRole.REINHARD && (state.method_10550("uses") > 0 || target == null || data(target).method_10577("shield"))) return unavailable(player);
        // Otto gets three uses and cannot cast again while an invoice is still unpaid.
        if (role == ReZeroRole.OTTO && (state.method_10550("uses") >= 3 || state.method_10577("invoice"))) return unavailable(player);
        // Felix needs a target carrying at least one of the three effects that cleanse() can
        // remove.
        if (role == ReZeroRole.FELIX && (state.method_10550("uses") >= 3 || target == null || !hasNegative(target))) return unavailable(player);
        // Submit requires full progress, standing near the anchor, and 4800 ticks since the world
        // started. With no STARTED entry, the default equals the current time, so elapsed is 0 and
        // the check fails.
        if (submit && (progress(player) < 4 || player.method_5707(anchor(player)) > 4
                || player.method_37908().method_8510() - STARTED.getOrDefault(player.method_51469(), player.method_37908().method_8510()) < 4800L))
            return unavailable(player);
        // Only Emilia, Otto and a submitting Echidna may cast without a target.
        if (role != ReZeroRole.EMILIA && role != ReZeroRole.OTTO && !submit && target == null) return unavailable(player);
        // An observed player cannot be recorded twice. target is non-null here because of the
        // previous check.
        if (role == ReZeroRole.ECHIDNA && !submit && RECORDS.getOrDefault(player.method_5667(), Set.of()).contains(target.method_5667()))
            return unavailable(player);
        // Cast times in ticks: submit 160, Echidna observation 60, Felix 40, all others 16.
        var duration = submit ? 160 : role == ReZeroRole.ECHIDNA ? 60 : role == ReZeroRole.FELIX ? 40 : 16;
        // The target is kept as a UUID so complete() looks it up again and notices if it has left.
        CASTS.put(player.method_5667(), new Cast(player.method_51469(), player.method_19538(), target == null ? null : target.method_5667(), player.method_37908().method_8510() + duration, role, submit));
        // Mirrors the cast end in persistent data; cooldown() and clearTransient remove it.
        state.method_10544("casting", player.method_37908().method_8510() + duration);
        sync(player);
        if (target != null && target != player) target.method_7353(class_2561.method_43469("message.anshar.re0.targeted", player.method_5476()), true);
        AbilityVisuals.publicRelease(player, player.method_19538(), role.color, role.visualShape());
        return true;
    }

    private static void complete(class_3222 player, Cast cast) {
        var state = data(player);
        // Resolves the stored UUID through the server's player manager. It is null if the target
        // is no longer online.
        var target = cast.target == null ? null : player.method_5682().method_3760().method_14602(cast.target);
        // Rechecks with the same range as use(). A failed recheck costs the interruption cooldown
        // but no use.
        if (cast.target != null && (target == null || !targetable(player, target, cast.role == ReZeroRole.FELIX ? 3 : 7))) {
            interrupted(player);
            return;
        }
        var success = true;
        switch (cast.role) {
            case EMILIA -> {
                var facing = player.method_5828(1);
                // Takes the horizontal part of the look vector, normalized and doubled, to get a
                // point 2 blocks ahead at the caster's height.
                var center = player.method_19538().method_1019(new class_243(facing.field_1352, 0, facing.field_1350).method_1029().method_1021(2));
                // Searches for ground from 1 above to 2 below that point.
                var ground = player.method_51469().method_17742(new class_3959(center.method_1031(0, 1, 0), center.method_1031(0, -2, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                var sight = player.method_51469().method_17742(new class_3959(player.method_33571(), ground.method_17784().method_1031(0, .05, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                // The ground ray must hit something, and the eye-to-ground ray must reach just
                // above that point unobstructed, or the cast is interrupted.
                if (ground.method_17783() == class_239.class_240.field_1333 || sight.method_17783() != class_239.class_240.field_1333) {
                    interrupted(player);
                    return;
                }
                // The zone sits slightly above the hit point and lasts 100 ticks.
                ZONES.put(player.method_5667(), new Zone(player.method_51469(), ground.method_17784().method_1031(0, .04, 0), player.method_37908().method_8510() + 100L));
            }
            case BEATRICE -> silence(player, target);
            case RAM -> { slow(target, 0); slow(player, 0); }
            case OTTO -> state.method_10556("invoice", true);
            case JULIUS -> {
                // The stance cycles 0, 1, 2 on each successful cast. The modulo also folds any
                // stored value of 3 or more back into range.
                var stance = state.method_10550("stance") % 3;
                if (stance == 0) slow(target, 0);
                if (stance == 1) ReZeroEffects.apply(target, class_1294.field_38092, 0);
                if (stance == 2) silence(player, target);
                state.method_10569("stance", (stance + 1) % 3);
            }
            case REINHARD -> {
                // Checked again because the target may have received a shield during the cast
                // window.
                if (data(target).method_10577("shield")) {
                    interrupted(player);
                    return;
                }
                data(target).method_10556("shield", true);
                // The owner is stored so the shield lapses when that Reinhard leaves, changes role
                // or world (absorb), or is cleared (clearTransient).
                data(target).method_25927("shieldOwner", player.method_5667());
                sync(target);
                target.method_7353(class_2561.method_43471("message.anshar.re0.shield"), true);
            }
            case ROSWAAL -> success = mark(player, target);
            case FELIX -> success = cleanse(target);
            case ECHIDNA -> {
                // Progress and anchor distance are rechecked, but not the 4800-tick wait. A
                // successful submit ends the game without spending a use or setting a cooldown.
                if (cast.submit) {
                    if (progress(player) < 4 || player.method_5707(anchor(player)) > 4) {
                        interrupted(player);
                        return;
                    }
                    AnsharWinLogic.finishIndependent(player.method_51469(), new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.ECHIDNA, player, BridgeWinStatus.LOOSE_END));
                    return;
                }
                RECORDS.computeIfAbsent(player.method_5667(), ignored -> new HashSet<>()).add(target.method_5667());
                // The count of distinct observed players feeds progress().
                state.method_10569("observations", RECORDS.get(player.method_5667()).size());
            }
            default -> {
            }
        }
        if (!success) {
            interrupted(player);
            return;
        }
        // Uses only grow on success, so failed or interrupted casts never consume a charge.
        state.method_10569("uses", state.method_10550("uses") + 1);
        // Role cooldowns are in seconds. For example, 30 becomes 600 ticks, or 500 when Emilia has
        // a "prepared" flag from a task, which is consumed here.
        var cooldown = cast.role.cooldown * 20;
        if (cast.role == ReZeroRole.EMILIA && state.method_10577("prepared")) {
            cooldown -= 100;
            state.method_10556("prepared", false);
        }
        cooldown(player, cooldown);
        AnsharHooks.recordSkillRelease(player);
        if (target != null) PhotonVisuals.hit(player, target);
        AbilityVisuals.publicRelease(player, target == null ? player.method_19538() : target.method_19538(), cast.role.color, cast.role.visualShape());
    }

    private static void silence(class_3222 owner, class_3222 target) {
        // Extends silence to at least 120 ticks from now without shortening a longer one. The
        // owner becomes the latest caster.
        data(target).method_10544("silence", Math.max(data(target).method_10537("silence"), target.method_37908().method_8510() + 120));
        data(target).method_25927("silenceOwner", owner.method_5667());
        sync(target);
    }

    private static void slow(class_1657 target, int level) {
        ReZeroEffects.apply(target, class_1294.field_5909, level);
    }

    private static boolean hasNegative(class_1657 target) {
        // These are the same three effects cleanse() tries.
        return target.method_6059(class_1294.field_5909) || target.method_6059(class_1294.field_5916) || target.method_6059(class_1294.field_38092);
    }

    private static boolean cleanse(class_1657 target) {
        // Stops at the first method_6016 call that reports true, so at most one effect is cleared
        // per call. The order is field_5909, field_5916, then field_38092.
        if (target.method_6016(class_1294.field_5909)) return true;
        if (target.method_6016(class_1294.field_5916)) return true;
        return target.method_6016(class_1294.field_38092);
    }

    private static void cooldown(class_3222 player, int ticks) {
        // Sets the cooldown end and ends the casting display, then copies the same tick count into
        // the bridge's ability component.
        data(player).method_10544("cooldown", player.method_37908().method_8510() + ticks);
        data(player).method_10551("casting");
        sync(player);
        AnsharBridge.require().ability(player).setCooldown(ticks);
        AnsharBridge.require().ability(player).sync();
    }

    private static void interrupted(class_3222 player) {
        // Any interruption costs a fixed 200 ticks, whatever the role's own cooldown.
        cooldown(player, 200);
        player.method_7353(class_2561.method_43471("message.anshar.re0.interrupted"), true);
    }

    private static boolean unavailable(class_3222 player) {
        player.method_7353(class_2561.method_43471("message.anshar.re0.unavailable"), true);
        // Always returns false, so callers can return it directly as their failure result.
        return false;
    }

    private static boolean mark(class_3222 player, class_3222 target) {
        var marks = MARKS.computeIfAbsent(player.method_5667(), ignored -> new TriuneMarks());
        // TriuneMarks.apply returns the target's layer count after marking, or 0 when the mark
        // limit is reached.
        var layers = marks.apply(target.method_5667(), player.method_37908().method_8510());
        if (layers == 0) {
            player.method_7353(class_2561.method_43471("message.anshar.re0.mark_limit"), true);
            return false;
        }
        // A third layer kills the target through the bridge with reason anshar:triune_curse; fewer
        // layers apply field_5909 and show the count.
        if (layers >= 3) AnsharBridge.require().killPlayer(target, true, player, class_2960.method_60655("anshar", "triune_curse"));
        else {
            slow(target, 0);
            target.method_7353(class_2561.method_43469("message.anshar.re0.mark", layers), true);
        }
        return true;
    }

    public static boolean absorb(class_1657 victim, class_1657 killer, class_2960 reason) {
        // Returns true only when a shield is used up. False means the caller's normal handling
        // proceeds.
        if (!active(victim) || !data(victim).method_10577("shield")) return false;
        var owner = data(victim).method_25928("shieldOwner") && victim.method_5682() != null
                ? victim.method_5682().method_3760().method_14602(data(victim).method_25926("shieldOwner"))
                : null;
        // A shield whose owner is offline, inactive, in another world or no longer Reinhard is
        // removed without effect.
        if (owner == null || !active(owner) || owner.method_37908() != victim.method_37908() || role(owner) != ReZeroRole.REINHARD) {
            data(victim).method_10551("shield");
            data(victim).method_10551("shieldOwner");
            sync(victim);
            return false;
        }
        // Springtrap kills and reasons whose path contains "out_of" or "void", or equals
        // "generic_kill", pass through and leave the shield in place. A null reason becomes "" and
        // is absorbed.
        if (killer != null && SpringtrapService.isSpringtrap(killer)) return false;
        var path = reason == null ? "" : reason.method_12832();
        if (path.contains("out_of") || path.contains("void") || path.equals("generic_kill")) return false;
        // The shield flag is set false rather than removed, so a later Reinhard cast on this
        // player is still allowed.
        data(victim).method_10556("shield", false);
        data(victim).method_10551("shieldOwner");
        sync(victim);
        victim.method_7353(class_2561.method_43471("message.anshar.re0.shield_broken"), true);
        if (victim instanceof class_3222 serverPlayer)
            PhotonVisuals.privateEffect(serverPlayer, victim.method_19538(),
                    "reinhard", 0xECD687, 17, FxPhase.HIT, 20, 1.0f);
        return true;
    }

    public static boolean canBuy(class_3222 player, ReZeroRole expected) {
        // Allows at most two purchases per assignment, and only while the player holds none of the
        // role's item.
        return active(player)
                && role(player) == expected
                && !GamblerService.isMeeting(player.method_51469())
                && !GamblerService.isParticipant(player)
                && data(player).method_10550("purchases") < 2
                && player.method_31548().method_18861(ReZeroItems.item(expected)) == 0;
    }

    public static boolean buy(class_1657 player, ReZeroRole role) {
        // Purchases count only after ShopDelivery.insert accepts the item, so a failed delivery
        // costs nothing.
        if (!(player instanceof class_3222 buyer)
                || !canBuy(buyer, role)
                || !ShopDelivery.insert(buyer, ReZeroItems.item(role).method_7854())
        ) return false;
        data(player).method_10569("purchases", data(player).method_10550("purchases") + 1);
        sync(player);
        return true;
    }

    public static boolean canUseItem(class_3222 player, ReZeroRole expected) {
        // Uses the same readiness gate as abilities, plus the item's own cooldown.
        return ready(player) && role(player) == expected
                && !player.method_7357().method_7904(ReZeroItems.item(expected));
    }

    public static boolean useItem(class_3222 player, ReZeroRole role) {
        if (!canUseItem(player, role)) return false;
        // Item effects use a fixed 5-block reach for every role.
        var target = target(player, 5);
        switch (role) {
            case EMILIA -> {
                if (target == null) return unavailable(player);
                slow(target, 1);
            }
            case BEATRICE -> {
                if (target == null) return unavailable(player);
                ReZeroEffects.apply(target, class_1294.field_38092, 0);
            }
            case RAM -> {
                if (target == null) return unavailable(player);
                slow(target, 1);
            }
            case OTTO -> {
                // Otto's item needs no target. It plays a sound and shows a release 5 blocks along
                // the look direction.
                var point = player.method_19538().method_1019(player.method_5828(1).method_1021(5));
                player.method_51469().method_43128(null, point.field_1352, point.field_1351, point.field_1350, class_3417.field_14793.comp_349(), class_3419.field_15248, .8f, .7f);
                AbilityVisuals.publicRelease(player, point, role.color, 5);
            }
            case JULIUS -> {
                if (target == null) return unavailable(player);
                silence(player, target);
            }
            case REINHARD -> {
                if (target == null) return unavailable(player);
                slow(target, 1);
            }
            case ROSWAAL -> {
                // Roswaal's item also requires the ability cooldown to be over, and a successful
                // mark starts that cooldown.
                if (target == null || remaining(player) > 0) return unavailable(player);
                if (!mark(player, target)) return false;
                cooldown(player, role.cooldown * 20);
            }
            case FELIX -> {
                // Felix's item falls back to the user when sneaking or when nothing is aimed at,
                // and fails if nothing was removed.
                var effectTarget = player.method_5715() || target == null ? player : target;
                if (!cleanse(effectTarget)) return unavailable(player);
            }
            case ECHIDNA -> {
                // Tea can be taken once per assignment and only near the anchor. It adds one
                // progress point.
                if (data(player).method_10577("tea") || player.method_5707(anchor(player)) > 4) return unavailable(player);
                data(player).method_10556("tea", true);
            }
            default -> {
            }
        }
        // Every successful item use puts the item on a 900-tick cooldown.
        player.method_7357().method_7906(ReZeroItems.item(role), 900);
        sync(player);
        AnsharHooks.recordSkillRelease(player);
        if (target != null) PhotonVisuals.hit(player, target);
        AbilityVisuals.publicRelease(player, target == null ? player.method_19538() : target.method_19538(), role.color, role.visualShape());
        return true;
    }

    public static void completedTask(class_3222 player, String task) {
        // Tasks completed during a meeting or while inactive give no credit.
        if (!active(player) || role(player) == null || GamblerService.isMeeting(player.method_51469())) return;
        var tasks = TASKS.computeIfAbsent(player.method_5667(), ignored -> new HashSet<>());
        // Stops at 32 distinct tasks; add() returning false rejects repeats.
        if (tasks.size() >= 32 || !tasks.add(task)) return;
        var state = data(player);
        state.method_10569("tasks", state.method_10550("tasks") + 1);
        // Each credited task arms Emilia's "prepared" flag, which shortens her next ability
        // cooldown.
        if (role(player) == ReZeroRole.EMILIA) state.method_10556("prepared", true);
        // A credited task settles Otto's invoice for 30 shop balance and lets him cast again.
        if (role(player) == ReZeroRole.OTTO && state.method_10577("invoice")) {
            state.method_10556("invoice", false);
            AnsharBridge.require().shop(player).addToBalance(30);
            AnsharBridge.require().shop(player).sync();
            player.method_7353(class_2561.method_43471("message.anshar.re0.invoice"), true);
        }
        sync(player);
    }

    private static int progress(class_1657 player) {
        var state = data(player);
        // Capped at 4. For example, 1 observation, 5 tasks (5/2 = 2) and tea give 4, enough to
        // submit.
        return Math.min(4, state.method_10550("observations")
                + state.method_10550("tasks") / 2
                + (state.method_10577("tea") ? 1 : 0));
    }

    public static class_2561 status(class_1657 player) {
        var state = data(player);
        var role = role(player);
        // Rounds ticks up to whole seconds: 21 ticks show as 2, 0 shows as 0.
        var wait = (int) Math.max(remaining(player), Math.max(0, state.method_10537("unlock") - player.method_37908().method_8510()));
        // Only Reinhard (1) and Otto or Felix (3) have limited charges; the rest show ∞.
        var charges = role == ReZeroRole.REINHARD || role == ReZeroRole.OTTO || role == ReZeroRole.FELIX
                ? Integer.toString(Math.max(0, (role == ReZeroRole.REINHARD ? 1 : 3) - state.method_10550("uses"))) : "∞";
        return class_2561.method_43469("hud.anshar.re0",
                (wait + 19) / 20, charges, role == ReZeroRole.ECHIDNA ? progress(player) + "/4" : state.method_10577("shield") ? "◆" : "—");
    }

    private static void tick(class_3218 world) {
        var bridge = AnsharBridge.require();
        if (bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
            // When a world leaves ACTIVE, every player in it is reset once, since clear() removes
            // the STARTED entry.
            if (STARTED.containsKey(world)) clear(world);
            return;
        }
        var now = world.method_8510();
        STARTED.putIfAbsent(world, now);
        var meeting = GamblerService.isMeeting(world);
        for (var player : world.method_18456()) {
            var role = role(player);
            var state = data(player);
            if (role == null) {
                // Players without a role are reset only while a stored "role" remains, so the
                // reset runs once.
                if (state.method_10545("role")) clearPlayer(player);
                continue;
            }
            if (!role.id.equals(state.method_10558("role"))) {
                // A role change reassigns from scratch, and the state is read again after the
                // reset.
                assigned(player);
                state = data(player);
            }
            if (!active(player)) {
                // Inactive players lose casts, zones, marks and the shields or silences they own
                // on every tick.
                clearTransient(player);
                continue;
            }
            // Changing worlds drops transient state and moves the anchor to the player's current
            // position.
            if (!world.method_27983().method_29177().toString().equals(state.method_10558("world"))) {
                clearTransient(player);
                state.method_10582("world", world.method_27983().method_29177().toString());
                state.method_10549("anchorX", player.method_23317());
                state.method_10549("anchorY", player.method_23318());
                state.method_10549("anchorZ", player.method_23321());
                sync(player);
            }
            var cast = CASTS.get(player.method_5667());
            if (cast != null) {
                // A cast breaks on a meeting, a world or role change, moving beyond a squared
                // distance of 0.25 from the start, freezing, a gambler block, or a positive
                // field_6235.
                if (meeting || cast.world != world || role != cast.role || player.method_5707(cast.start) > .25
                        || AnsharHooks.isFrozen(player) || !GamblerService.canUseAbility(player, null)
                        || player.field_6235 > 0) {
                    CASTS.remove(player.method_5667());
                    interrupted(player);
                } else if (now >= cast.end) {
                    CASTS.remove(player.method_5667());
                    complete(player, cast);
                }
            }
            var zone = ZONES.get(player.method_5667());
            if (zone != null) {
                if (meeting || zone.world != world || now >= zone.expires) ZONES.remove(player.method_5667());
                else {
                    // The ring is redrawn every 10 ticks with radius 1.6, matching the 2.56
                    // squared-distance check below.
                    if (now % 10 == 0) AbilityVisuals.warningRing(world, zone.center, ReZeroRole.EMILIA.color, 1.6, 8);
                    for (var target : world.method_18456()) {
                        // Each player is affected at most once per zone. add() rejects repeats,
                        // and victims must be targetable from the caster within 8.
                        if (target == player || !targetable(player, target, 8) || target.method_5707(zone.center) > 2.56 || !zone.affected.add(target.method_5667()))
                            continue;
                        slow(target, 0);
                    }
                }
            }
        }
        // During a meeting, marks are dropped for every owner that method_18470 resolves in this
        // world.
        if (meeting) MARKS.keySet().removeIf(owner -> world.method_18470(owner) != null);
    }

    private static void clearTransient(class_3222 player) {
        var owner = player.method_5667();
        CASTS.remove(owner);
        ZONES.remove(owner);
        MARKS.remove(owner);
        data(player).method_10551("casting");
        // Revokes shields and silences this player owns on every online player, so these effects
        // never outlive their source.
        for (var target : player.method_5682().method_3760().method_14571()) {
            var state = data(target);
            if (state.method_25928("shieldOwner") && owner.equals(state.method_25926("shieldOwner"))) {
                state.method_10551("shieldOwner");
                state.method_10551("shield");
                sync(target);
            }
            if (state.method_25928("silenceOwner") && owner.equals(state.method_25926("silenceOwner"))) {
                state.method_10551("silenceOwner");
                state.method_10551("silence");
                sync(target);
            }
        }
    }

    public static void clearPlayer(class_3222 player) {
        // Unlike clearTransient, this also forgets task and observation history and resets all
        // component values.
        clearTransient(player);
        TASKS.remove(player.method_5667());
        RECORDS.remove(player.method_5667());
        ReZeroComponent.KEY.get(player).reset();
    }

    public static void clear(class_3218 world) {
        STARTED.remove(world);
        // Resets every player currently in the world, iterating over a copy of the player list.
        for (var player : new ArrayList<>(world.method_18456())) clearPlayer(player);
    }

    /**
     * The target is null for Emilia, for Otto when nothing is aimed at, and for a submit without a
     * target. submit marks Echidna's win attempt.
     */
    private record Cast(class_3218 world, class_243 start, UUID target, long end, ReZeroRole role, boolean submit) {
    }

    /**
     * A single Emilia ground zone, checked each tick until the expires time.
     */
    private static final class Zone {
        final class_3218 world;
        final class_243 center;
        final long expires;
        /**
         * Players already hit by this zone.
         */
        final Set<UUID> affected = new HashSet<>();

        Zone(class_3218 world, class_243 center, long expires) {
            this.world = world;
            this.center = center;
            this.expires = expires;
        }
    }
}
