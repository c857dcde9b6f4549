/*
 * Runs the server-side rules for six "subaru_" role variants during an active round reported by
 * AnsharBridge. A Fabric end-of-tick handler calls tick for every world. tick keeps each variant
 * player's compound in SubaruIfComponent up to date, finishes or cancels timed channels, and fires
 * the zones that players have placed. Players reach the code through use, interact, the /ansharif
 * command, tryReturn on death, completedTask and hurt. Shared state lives in static maps keyed by
 * world or player UUID, next to the per-player compound. clear, clearPlayer and the server-stopped
 * hook empty those maps. initialize must run before any of this happens.
 */
package net.welbero.anshar;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMoodType;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.SubaruIfComponent;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;

public final class SubaruIfService {
    /**
     * Role paths in the "anshar" namespace that count as a variant. isIf tests role() against this
     * set, and family also accepts the plain "subaru" path.
     */
    public static final Set<String> IDS = Set.of(
            "subaru_sloth",
            "subaru_greed",
            "subaru_pride",
            "subaru_wrath",
            "subaru_gluttony",
            "subaru_lust"
    );

    /**
     * Held weakly by world object, so an unloaded world does not stay reachable through this map.
     * round() fills it lazily, and tick calls clear once the game is no longer active.
     */
    private static final Map<class_3218, Round> ROUNDS = new WeakHashMap<>();
    /**
     * Keyed by the invited player's UUID, so a player can hold only one pending invite. invite()
     * refuses a target that already has one.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();
    /**
     * Keyed by the channeling player, so each player runs at most one channel. tick completes it
     * or cancels it.
     */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();
    /**
     * Per player, the last eight positions, sampled once a second in tick. use shows them as
     * private markers to the greed variant.
     */
    private static final Map<UUID, ArrayDeque<class_243>> ROUTES = new HashMap<>();
    /**
     * Guards initialize so the event handlers and command are registered only once.
     */
    private static boolean initialized;

    /**
     * An invite remembers the world it was sent in and expires 100 ticks after creation. accept
     * rejects it after that time or from another world.
     */
    private record Invite(UUID sender, class_3218 world, long expires) {
    }
    /**
     * A channel completes at its completes time, but only if the player stays within 0.6 blocks of
     * start (squared 0.36). kind is "survey", "task", "body" or "submit". body is set only for the
     * "body" kind.
     */
    private record Channel(class_3218 world, class_243 start, class_243 target, long completes, String kind, UUID body) {
    }
    /**
     * Per-world round data. id is written into each player's compound so that a new round is
     * detected. stations stays null until stations() computes and caches it.
     */
    private static final class Round {
        final long started;
        final UUID id;
        final List<Zone> zones = new ArrayList<>();
        List<class_243> stations;
        Round(long started, UUID id) {
            this.started = started;
            this.id = id;
        }
    }

    /**
     * A pride line or wrath circle. It triggers each player at most once, and tick drops it at
     * expiry or when its owner stops qualifying.
     */
    private static final class Zone {
        final UUID owner;
        final class_243 center;
        final class_243 forward;
        final long armed;
        final long expires;
        final boolean pride;
        /**
         * Set after this zone has already shortened the owner's cooldown. rewardTrust passes it to
         * SubaruIfRules.
         */
        boolean trustRewarded;
        /**
         * crossed holds the players this zone has already hit. inside holds the players currently
         * within the circle, which lets tick notice a fresh entry.
         */
        final Set<UUID> crossed = new HashSet<>();
        final Set<UUID> inside = new HashSet<>();

        Zone(class_3222 owner, class_243 center, boolean pride) {
            this.owner = owner.method_5667();
            this.center = center;
            this.pride = pride;
            // Direction vector built from the owner's rotation when the zone is placed. It orients
            // the pride line in tick.
            this.forward = class_243.method_1030(0.0F, owner.method_36454());
            // The zone arms 20 ticks after placement. It then lasts 80 ticks for pride and 120 for
            // wrath, so a placement at time 1000 arms at 1020 and expires at 1100 (pride) or 1140
            // (wrath).
            armed = owner.method_37908().method_8510() + 20L;
            expires = armed + (pride ? 80 : 120);
            // Players already within 3 blocks (squared 9) when the zone is placed start out as
            // inside. Standing on a fresh wrath circle therefore does not count as entering it.
            for (class_3222 candidate : owner.method_51469().method_18456()) {
                if (candidate.method_5707(center) <= 9.0) inside.add(candidate.method_5667());
            }
        }
    }

    private SubaruIfService() {
    }

    /**
     * Returns the role path only for roles in the "anshar" namespace. With no bridge, no role or
     * another namespace it returns an empty string, never null, so callers can compare it
     * directly.
     */
    public static String role(class_1657 player) {
        GameBridge bridge = AnsharBridge.get();
        BridgeRole role = bridge == null ? null : bridge.world(player.method_37908()).getRole(player);
        return role != null && role.id().method_12836().equals("anshar")
                ? role.id().method_12832()
                : "";
    }

    public static boolean isIf(class_1657 player) {
        return IDS.contains(role(player));
    }

    /**
     * Checks a role id directly rather than a player. It is true for "anshar:subaru" and for every
     * id in IDS.
     */
    public static boolean family(class_2960 role) {
        return role != null && role.method_12836().equals("anshar")
                && (role.method_12832().equals("subaru") || IDS.contains(role.method_12832()));
    }

    /**
     * Greed and gluttony are the pacifist variants. initialize blocks their attacks during an
     * active game, and they progress through interact instead.
     */
    public static boolean pacifist(class_1657 player) {
        return Set.of("subaru_greed", "subaru_gluttony").contains(role(player));
    }

    /**
     * True only for a variant player whose lockedUntil is still in the future. tryReturn sets it
     * 40 ticks ahead.
     */
    public static boolean locked(class_1657 player) {
        return isIf(player) && state(player).method_10537("lockedUntil") > player.method_37908().method_8510();
    }

    /**
     * Returns the component's live compound. Writes change it in place and reach the client only
     * through sync.
     */
    private static class_2487 state(class_1657 player) {
        return SubaruIfComponent.KEY.get(player).data;
    }

    private static void sync(class_1657 player) {
        SubaruIfComponent.KEY.get(player).sync();
    }

    /**
     * Returns the world's round, creating it on first use.
     */
    private static Round round(class_3218 world) {
        // Worlds of the same server share one round id and start time.
        return ROUNDS.computeIfAbsent(world, key -> {
            // Looks for a round already stored for another world of the same server, so that the
            // new entry can copy its start and id.
            Round ongoing = ROUNDS.entrySet().stream()
                    .filter(entry -> entry.getKey().method_8503() == world.method_8503()).map(Map.Entry::getValue)
                    .findFirst().orElse(null);
            return new Round(ongoing == null ? key.method_8510() : ongoing.started,
                    ongoing == null ? UUID.randomUUID() : ongoing.id);
        });
    }

    /**
     * A player counts as active only when a bridge exists, the game is ACTIVE, and the bridge
     * reports the player alive in survival and not eliminated.
     */
    private static boolean active(class_1657 player) {
        GameBridge bridge = AnsharBridge.get();
        return bridge != null
                && bridge.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && bridge.isPlayerAliveAndSurvival(player)
                && !bridge.isPlayerEliminated(player);
    }

    /**
     * Registers the tick handler, the stop handler, the /ansharif command and the attack handler.
     * All round behaviour depends on this having run.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        // Ticks every world on each server tick. The handler does nothing while no bridge is
        // registered, because tick calls AnsharBridge.require.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (AnsharBridge.get() == null) {
                return;
            }
            for (class_3218 world : server.method_3738()) {
                tick(world);
            }
        });
        // Drops all static state on server stop, so no world object or player entry carries over
        // to the next start.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ROUNDS.clear();
            INVITES.clear();
            CHANNELS.clear();
            ROUTES.clear();
        });
        // /ansharif accept, decline and interact act on the calling player. accept and interact
        // return 1 on success and 0 otherwise.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(
                class_2170.method_9247("ansharif")
                        .then(class_2170.method_9247("accept").executes(
                                context -> accept(context.getSource().method_9207()) ? 1 : 0
                        ))
                        .then(class_2170.method_9247("decline").executes(
                                context -> {
                                    // Declining only drops the caller's pending invite. The
                                    // sender's inviteReady delay still runs.
                                    INVITES.remove(context.getSource().method_9207().method_5667());
                                    return 1;
                                }
                        ))
                        .then(class_2170.method_9247("interact").executes(
                                context -> interact(context.getSource().method_9207()) ? 1 : 0
                        ))
        ));
        // Gives a different result for attacks from an active player who is a pacifist variant or
        // still locked after a return. Every other attack gets the second result.
        AttackEntityCallback.EVENT.register((player, world, hand, target, hit) -> active(player)
                && (pacifist(player) || locked(player))
                ? class_1269.field_5814
                : class_1269.field_5811);
    }

    /**
     * Drops the world's round, invites, channels and the routes of players in it. A player's
     * component is reset only if its stored world key matches this world.
     */
    public static void clear(class_3218 world) {
        ROUNDS.remove(world);
        INVITES.values().removeIf(invite -> invite.world == world);
        CHANNELS.values().removeIf(channel -> channel.world == world);
        for (class_3222 player : world.method_18456()) {
            ROUTES.remove(player.method_5667());
            // Reset only when the data actually belongs to this world.
            if (sameWorld(player, state(player))) {
                SubaruIfComponent.KEY.get(player).reset();
            }
        }
    }

    /**
     * Removes every trace of one player: invites sent to or by them, their channel and route,
     * zones they own in any round, and their component data.
     */
    public static void clearPlayer(class_3222 player) {
        UUID id = player.method_5667();
        INVITES.entrySet().removeIf(entry -> entry.getKey().equals(id) || entry.getValue().sender.equals(id));
        CHANNELS.remove(id);
        ROUTES.remove(id);
        for (Round round : ROUNDS.values()) round.zones.removeIf(zone -> zone.owner.equals(id));
        SubaruIfComponent.KEY.get(player).reset();
    }

    /**
     * Binds a variant player's data to the current round. It cancels any channel and any outgoing
     * invites, then sets the anchor to the current position and records the world key.
     */
    public static void assigned(class_3222 player) {
        if (!isIf(player)) return;
        class_2487 data = state(player);
        UUID roundId = round(player.method_51469()).id;
        // A stored round id that differs or is missing means the data is stale, so it is reset
        // before the new id is written.
        if (!roundId.toString().equals(data.method_10558("round"))) {
            SubaruIfComponent.KEY.get(player).reset();
            data = state(player);
            data.method_10582("round", roundId.toString());
        }
        data.method_10582("role", role(player));
        data.method_10544("started", round(player.method_51469()).started);
        CHANNELS.remove(player.method_5667());
        INVITES.values().removeIf(invite -> invite.sender.equals(player.method_5667()));
        putPos(data, "anchor", player.method_19538());
        data.method_10582("world", player.method_37908().method_27983().method_29177().toString());
        sync(player);
    }

    /**
     * Returns true when the death is replaced by a teleport. Suicide reasons, self-kills, inactive
     * players and non-variants always get false.
     */
    public static boolean tryReturn(class_1657 victim, class_1657 killer, class_2960 reason) {
        if (!(victim instanceof class_3222 player) || !isIf(player) || !active(player) || killer == player
                || reason.method_12832().contains("suicide")) return false;
        class_2487 data = state(player);
        // hurt runs before the eligibility checks, so a refused return still records lastHurt and
        // cancels any channel.
        hurt(player);
        // SubaruRules.canReturn decides from the number of returns used. Data from another world
        // never allows a return.
        if (!SubaruRules.canReturn(data.method_10550("returns"), false) || !sameWorld(player, data)) return false;
        class_243 target = pos(data, "anchor");
        // If the anchor is not safe, the first safe cached station is used. If neither works, the
        // player is not saved.
        if (!safe(player.method_51469(), class_2338.method_49638(target))) {
            target = stations(player.method_51469(), player.method_19538()).stream()
                    .filter(point -> safe(player.method_51469(), class_2338.method_49638(point)))
                    .findFirst()
                    .orElse(null);
        }
        if (target == null) return false;
        // Each return adds one to returns. It locks the player for 40 ticks and starts 120 ticks
        // of ashes, which tick draws for pride.
        data.method_10569("returns", data.method_10550("returns") + 1);
        data.method_10544("lockedUntil", player.method_37908().method_8510() + 40L);
        data.method_10544("ashesUntil", player.method_37908().method_8510() + 120L);
        CHANNELS.remove(player.method_5667());
        player.method_6033(player.method_6063());
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        // Moves the player to the target in the same world, keeping their current rotation.
        player.method_14251(player.method_51469(), target.field_1352, target.field_1351, target.field_1350,
                player.method_36454(), player.method_36455());
        // Shows the returns left as 2 minus the returns used, so the first return reports 1.
        player.method_7353(class_2561.method_43469("message.anshar.if.return", 2 - data.method_10550("returns")), false);
        class_3222 partner = partner(player);
        if (partner != null) partner.method_7353(class_2561.method_43471("message.anshar.if.partner_returned"), false);
        AbilityVisuals.privateRelease(player);
        sync(player);
        return true;
    }

    /**
     * Runs the variant's ability. Every branch that breaks out of the switch sets a cooldown and
     * records a skill release. Branches that return directly (invites, interact, failures) skip
     * both.
     */
    public static boolean use(class_3222 player) {
        if (!isIf(player) || !active(player) || locked(player) || AnsharHooks.isFrozen(player)
                || JujutsuService.isActionLocked(player) || GamblerService.isMeeting(player.method_51469())
                || !GamblerService.canUseAbility(player, null)) return false;
        // A sneaking pacifist goes straight to interact, skipping the cooldown check below.
        if (player.method_5715() && pacifist(player)) return interact(player);
        if (CHANNELS.containsKey(player.method_5667())) return false;
        class_2487 data = state(player);
        if (data.method_10537("cooldown") > player.method_37908().method_8510()) return false;
        int cooldown;
        switch (role(player)) {
            case "subaru_sloth" -> {
                // Sloth sends an invite within 4 blocks when sneaking while it has fewer than two
                // partners. It also sends one when it has no partner and has not lost one;
                // partnerLost comes from tick.
                if (player.method_5715() && data.method_10550("partners") < 2) {
                    return invite(player, 4);
                }
                class_3222 partner = partner(player);
                if (partner == null && !data.method_10577("partnerLost")) {
                    return invite(player, 4);
                }
                // A partner more than 8 blocks away (squared 64) makes the ability fail without a
                // cooldown.
                if (partner != null && player.method_5858(partner) > 64.0) return false;
                speed(player);
                roomDirection(player);
                if (partner != null) {
                    speed(partner);
                    roomDirection(partner);
                }
                cooldown = 70;
            }
            case "subaru_lust" -> {
                // Lust always uses its ability as an invite within 6 blocks. The 60-second
                // cooldown comes later, in accept.
                return invite(player, 6);
            }
            case "subaru_greed" -> {
                // Shows the stored route now and sets routeUntil 80 ticks ahead, so tick keeps
                // drawing markers as new points arrive.
                for (class_243 point : ROUTES.getOrDefault(player.method_5667(), new ArrayDeque<>())) {
                    AbilityVisuals.privateMarker(player, point, 0xDDB968);
                }
                data.method_10544("routeUntil", player.method_37908().method_8510() + 80);
                // The greed cooldown depends on returns used, through SubaruIfRules.greedCooldown.
                cooldown = SubaruIfRules.greedCooldown(data.method_10550("returns"));
            }
            case "subaru_pride" -> {
                // Casts 5 blocks (4.5 + 0.5). Only a hit of the one accepted type places a zone,
                // lifted 0.05 above the hit point.
                class_239 hit = player.method_5745(4.5 + 0.5, 1.0F, false);
                if (hit.method_17783() != class_239.class_240.field_1332) return false;
                round(player.method_51469()).zones.add(new Zone(player,
                        hit.method_17784().method_1031(0.0, 0.05, 0.0), true));
                cooldown = 65;
            }
            case "subaru_wrath" -> {
                // Wrath places its circle at the player's own position, with no aim needed.
                round(player.method_51469()).zones.add(new Zone(player, player.method_19538(), false));
                cooldown = 70;
            }
            case "subaru_gluttony" -> {
                return interact(player);
            }
            default -> {
                return false;
            }
        }
        cooldown(player, cooldown);
        AnsharHooks.recordSkillRelease(player);
        return true;
    }

    /**
     * Turns seconds into ticks (70 seconds becomes 1400 ticks). The result goes both into the
     * component's cooldown time and into the bridge ability's cooldown, and both are synced.
     */
    private static void cooldown(class_3222 player, int seconds) {
        state(player).method_10544("cooldown", player.method_37908().method_8510() + seconds * 20L);
        AnsharBridge.require().ability(player).setCooldown(seconds * 20);
        AnsharBridge.require().ability(player).sync();
        sync(player);
    }

    /**
     * Picks the nearest eligible player in front of the sender and stores an invite to them. The
     * sender cannot invite again for 100 ticks.
     */
    private static boolean invite(class_3222 sender, int range) {
        if (state(sender).method_10537("inviteReady") > sender.method_37908().method_8510()) return false;
        // A candidate must be another active player within line of sight, within range (compared
        // squared), and allowed by GamblerService. It must also lie in front: the dot product of
        // the look vector with the unit direction must exceed 0.85, about 32 degrees off-axis.
        class_3222 target = sender.method_51469().method_18766(candidate -> candidate != sender && active(candidate)
                        && sender.method_6057(candidate)
                        && !candidate.method_5767()
                        && sender.method_5858(candidate) <= range * range
                        && sender.method_5828(1.0F).method_1026(candidate.method_33571().method_1020(sender.method_33571()).method_1029()) > 0.85
                        && GamblerService.canUseAbility(sender, candidate)).stream()
                .min(Comparator.comparingDouble(sender::method_5858)).orElse(null);
        // A target already holding an invite is refused, so a pending invite is never overwritten.
        if (target == null || INVITES.containsKey(target.method_5667())) return false;
        class_2487 data = state(sender);
        // Lust is limited to three partners and cannot invite anyone it has already met. Sloth is
        // limited to two partners.
        if (role(sender).equals("subaru_lust")
                && (data.method_10550("partners") >= 3 || data.method_10577("met_" + target.method_5667()))) {
            return false;
        }
        if (role(sender).equals("subaru_sloth") && data.method_10550("partners") >= 2) return false;
        INVITES.put(target.method_5667(), new Invite(sender.method_5667(), sender.method_51469(),
                sender.method_37908().method_8510() + 100L));
        data.method_10544("inviteReady", sender.method_37908().method_8510() + 100L);
        // Sends the invite with clickable accept and decline parts that run the /ansharif
        // subcommands.
        target.method_7353(class_2561.method_43469("message.anshar.if.invite", sender.method_5476())
                .method_10852(class_2561.method_43471("message.anshar.if.accept").method_27694(style ->
                        style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/ansharif accept"))))
                .method_10852(class_2561.method_43471("message.anshar.if.decline").method_27694(style ->
                        style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/ansharif decline")))), false);
        sender.method_7353(class_2561.method_43471("message.anshar.if.invite_sent"), true);
        return true;
    }

    /**
     * Completes a pending invite for the player who accepts it.
     */
    private static boolean accept(class_3222 target) {
        // The invite is removed before any check, so a failed accept still uses it up.
        Invite invite = INVITES.remove(target.method_5667());
        if (invite == null || target.method_37908() != invite.world || target.method_37908().method_8510() >= invite.expires)
            return false;
        class_3222 sender = target.method_5682().method_3760().method_14602(invite.sender);
        // Rechecks everything at acceptance time, since conditions may have changed since the
        // invite. Among the checks: the sender must be online and active, same world, not locked
        // or frozen, off cooldown, and within 4 blocks for sloth or 6 for lust (squared 16 or 36),
        // with line of sight.
        if (sender == null || !isIf(sender) || !active(sender) || !active(target)
                || sender.method_37908() != target.method_37908() || locked(sender) || GamblerService.isMeeting(invite.world)
                || !GamblerService.canUseAbility(sender, target) || AnsharHooks.isFrozen(sender)
                || state(sender).method_10537("cooldown") > sender.method_37908().method_8510()
                || sender.method_5858(target) > (role(sender).equals("subaru_sloth") ? 16 : 36)
                || !sender.method_6057(target)) return false;

        class_2487 data = state(sender);
        boolean lust = role(sender).equals("subaru_lust");
        if (!lust && !role(sender).equals("subaru_sloth")) return false;
        // Checks the partner limit again (3 for lust, 2 for sloth) and lust's no-repeat rule,
        // because several invites may be outstanding at once.
        if (data.method_10550("partners") >= (lust ? 3 : 2) || lust && data.method_10577("met_" + target.method_5667())) return false;
        // The newest partner replaces the stored one. partners counts every acceptance, and met_
        // blocks lust from pairing with the same player again.
        data.method_25927("partner", target.method_5667());
        data.method_10556("partnerLost", false);
        data.method_10569("partners", data.method_10550("partners") + 1);
        data.method_10556("met_" + target.method_5667(), true);
        // Lust starts a 200-tick agreement with both payment flags cleared and sets a 60-second
        // cooldown. Sloth gets no cooldown here.
        if (lust) {
            data.method_10544("agreementUntil", sender.method_37908().method_8510() + 200L);
            data.method_10556("selfPaid", false);
            data.method_10556("partnerPaid", false);
            cooldown(sender, 60);
        }
        AnsharHooks.recordSkillRelease(sender);
        PhotonVisuals.link(sender, sender, target, role(sender), 100);
        PhotonVisuals.link(target, sender, target, role(sender), 100);
        sender.method_7353(class_2561.method_43469("message.anshar.if.accepted", target.method_5476()), false);
        target.method_7353(class_2561.method_43469("message.anshar.if.accepted", sender.method_5476()), false);
        sync(sender);
        return true;
    }

    /**
     * Returns null when no partner is stored, or when the stored partner is not in this world or
     * not active.
     */
    private static class_3222 partner(class_3222 player) {
        class_2487 data = state(player);
        if (!data.method_25928("partner")) return null;
        class_1657 partner = player.method_51469().method_18470(data.method_25926("partner"));
        return partner instanceof class_3222 playerPartner && active(playerPartner) ? playerPartner : null;
    }

    /**
     * Forwards every completed task to ReZeroService. Rewards count only for a finisher whose role
     * has mood type REAL and cannot use killer features, during an active game outside meetings.
     */
    public static void completedTask(class_3222 player, String task) {
        ReZeroService.completedTask(player, task);
        if (active(player) && !GamblerService.isMeeting(player.method_51469())) {
            var currentRole = AnsharBridge.require().world(player.method_37908()).getRole(player);
            if (currentRole == null || currentRole.moodType() != BridgeMoodType.REAL || currentRole.canUseKiller()) {
                return;
            }
            // Records that the finisher's tasks exist. hasNativeTasks then stops gluttony's
            // station tasks.
            if (isIf(player)) state(player).method_10556("nativeTasksSeen", true);
            for (class_3222 owner : player.method_51469().method_18456()) {
                if (!isIf(owner) || !active(owner)) continue;
                class_2487 data = state(owner);
                // Each owner's compound remembers every finisher-and-task pair it has seen, so a
                // repeated report earns nothing. Only the owner's own tasks and its partner's
                // tasks matter.
                String event = player.method_5667() + ":" + task;
                if (data.method_10577("task_" + event) || owner != player && player != partner(owner)) continue;
                data.method_10556("task_" + event, true);
                // Gluttony earns one task point for its own tasks after 2400 ticks of the round,
                // capped at 8.
                if (owner == player && role(owner).equals("subaru_gluttony") && elapsed(owner) >= 2400L)
                    data.method_10569("tasks", Math.min(8, data.method_10550("tasks") + 1));
                // Sloth with a partner gains 0.05 mood (capped at 1.0) from its own tasks, at most
                // four times and at least 600 ticks apart.
                if (owner == player && role(owner).equals("subaru_sloth") && partner(owner) != null
                        && data.method_10550("sanRewards") < 4
                        && owner.method_37908().method_8510() >= data.method_10537("sanReady")) {
                    data.method_10569("sanRewards", data.method_10550("sanRewards") + 1);
                    data.method_10544("sanReady", owner.method_37908().method_8510() + 600L);
                    var mood = AnsharBridge.require().mood(owner);
                    mood.setMood(Math.min(1.0F, mood.mood() + 0.05F));
                    mood.sync();
                }
                // During a lust agreement, the owner's task and the partner's task each pay 25
                // once. The money goes to whichever player finished the task.
                if (role(owner).equals("subaru_lust")
                        && data.method_10537("agreementUntil") > owner.method_37908().method_8510()
                        && partner(owner) != null && (player == owner || player == partner(owner))
                        && AnsharBridge.require().world(player.method_37908()).getRole(player).moodType() == BridgeMoodType.REAL) {
                    String key = player == owner ? "selfPaid" : "partnerPaid";
                    if (!data.method_10577(key)) {
                        data.method_10556(key, true);
                        AnsharBridge.require().shop(player).addToBalance(25);
                        AnsharBridge.require().shop(player).sync();
                    }
                }
                if (data.method_10577("task_" + event)) sync(owner);
            }
        }
    }

    /**
     * Records when an active player was last hurt and cancels their channel. Variant data is
     * synced afterwards.
     */
    public static void hurt(class_3222 player) {
        if (!active(player)) return;
        class_2487 data = state(player);
        data.method_10544("lastHurt", player.method_37908().method_8510());
        Channel channel = CHANNELS.remove(player.method_5667());
        if (channel != null && channel.kind.equals("submit")) {
            // An interrupted submission stays blocked for 30 seconds.
            data.method_10544("submitReady", player.method_37908().method_8510() + 600L);
        }
        if (isIf(player)) sync(player);
    }

    /**
     * Pride gets a speed burst on its first kill of another player, and only then, because
     * firstKill stays set.
     */
    public static void killed(class_1657 victim, class_1657 killer) {
        if (!(killer instanceof class_3222 player) || killer == victim || !active(player)
                || !role(player).equals("subaru_pride") || state(player).method_10577("firstKill")) return;
        state(player).method_10556("firstKill", true);
        speed(player);
        sync(player);
    }

    /**
     * Time passed since the round started, which SubaruIfRules and the elapsed thresholds in
     * interact use.
     */
    private static long elapsed(class_3222 player) {
        return player.method_37908().method_8510() - round(player.method_51469()).started;
    }

    /**
     * Pages come from SubaruIfRules.pages, based on bodies read, tasks done and time elapsed.
     */
    private static int pages(class_3222 player) {
        return SubaruIfRules.pages(
                state(player).method_10550("bodies"),
                state(player).method_10550("tasks"),
                elapsed(player)
        );
    }

    /**
     * For pacifist variants only. The first step that applies starts a channel: submit once the
     * goal is met, then reading a body (not for greed), then a station survey or task. Returns
     * true only when a channel started.
     */
    public static boolean interact(class_3222 player) {
        if (!pacifist(player) || !active(player) || locked(player)
                || GamblerService.isMeeting(player.method_51469()) || AnsharHooks.isFrozen(player)
                || !GamblerService.canUseAbility(player, null) || CHANNELS.containsKey(player.method_5667())) return false;
        class_2487 data = state(player);
        long now = player.method_37908().method_8510();
        List<class_243> stations = stations(player.method_51469(), player.method_19538());
        boolean greed = role(player).equals("subaru_greed");
        // Greed can submit after 8 surveys, and gluttony after 4 pages.
        if ((greed && data.method_10550("survey") >= 8)
                || (!greed && pages(player) >= 4)) {
            // Greed submits at the first cached station and gluttony at its room. Either way the
            // player must be within 3 blocks (squared 9) and past submitReady.
            class_243 target = greed ? stations.isEmpty() ? null : stations.getFirst() : room(player);
            if (target == null || player.method_5707(target) > 9.0 || now < data.method_10537("submitReady")
                    || greed && !SubaruIfRules.maySubmitGreed(data.method_10550("survey"), elapsed(player),
                    now - data.method_10537("lastHurt"))) return false;
            // The submit channel lasts 100 ticks for greed and 120 for gluttony. Every player in
            // the world, and the round presentation hook if one is set, is told where it is
            // happening.
            CHANNELS.put(player.method_5667(), new Channel(player.method_51469(), player.method_19538(), target,
                    now + (greed ? 100 : 120), "submit", null));
            class_2561 notice = class_2561.method_43469("message.anshar.if.submitting",
                    player.method_5476(), class_2338.method_49638(target).method_23854());
            for (class_3222 viewer : player.method_51469().method_18456()) viewer.method_7353(notice, false);
            if (AnsharHooks.ROUND_PRESENTATION != null) AnsharHooks.ROUND_PRESENTATION.accept(player.method_51469(), notice);
            return true;
        }
        if (!greed && now >= data.method_10537("cooldown")) {
            // Searches a box grown by 3 blocks for player bodies, keeps those within 3 blocks and
            // in line of sight, and takes the nearest.
            class_1297 body = player.method_51469().method_8333(player, player.method_5829().method_1014(3.0), AnsharBridge.require()::isPlayerBody).stream()
                    .filter(entity -> player.method_5858(entity) <= 9.0 && player.method_6057(entity))
                    .min(Comparator.comparingDouble(player::method_5858)).orElse(null);
            UUID owner = body == null ? null : AnsharBridge.require().bodyOwner(body);
            // A body counts only once per owner, never the player's own, and only if its owner is
            // eliminated or gone from the world.
            if (owner != null && !data.method_10577("body_" + owner) && !owner.equals(player.method_5667())
                    && eliminated(player, owner)) {
                CHANNELS.put(player.method_5667(), new Channel(player.method_51469(), player.method_19538(), body.method_19538(), now + 80, "body", body.method_5667()));
                return true;
            }
        }
        // Station work needs at least four stations. Gluttony also needs 2400 elapsed ticks and
        // hasNativeTasks false, and that check is true when no task hook is installed.
        if (stations.size() < 4 || !greed && (elapsed(player) < 2400L || hasNativeTasks(player))) return false;
        int index = greed ? data.method_10550("survey") : data.method_10550("tasks");
        // Gluttony may do 6 station tasks before 6000 elapsed ticks and 8 after.
        if (!greed && index >= (elapsed(player) >= 6000L ? 8 : 6)) return false;
        // Cycles through the four stations, so a player with 5 tasks works at station 1 next.
        class_243 station = stations.get(index % 4);
        // Farther than 2 blocks (squared 4) only shows the way to the station.
        if (player.method_5707(station) > 4.0) {
            roomDirection(player, station);
            return false;
        }
        CHANNELS.put(player.method_5667(), new Channel(player.method_51469(), player.method_19538(), station,
                now + 60L, greed ? "survey" : "task", null));
        return true;
    }

    /**
     * Per-world, per-tick driver for all rounds, players, channels and zones.
     */
    private static void tick(class_3218 world) {
        // When no game is active, a world that still has a round is cleared once, and then nothing
        // else runs.
        if (AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
            if (ROUNDS.containsKey(world)) {
                // After a game, wipe any channel, invite, station cache and private route.
                clear(world);
            }
            return;
        }
        Round round = round(world);
        long now = world.method_8510();
        INVITES.values().removeIf(invite -> invite.world == world && invite.expires <= now);
        // During a meeting, every zone and every channel in this world is dropped, and no player
        // processing happens.
        if (GamblerService.isMeeting(world)) {
            round.zones.clear();
            CHANNELS.values().removeIf(channel -> channel.world == world);
            return;
        }

        for (class_3222 player : world.method_18456()) {
            // Non-variant or inactive players lose their channel, route, outgoing invites and
            // stored partner.
            if (!isIf(player) || !active(player)) {
                CHANNELS.remove(player.method_5667());
                ROUTES.remove(player.method_5667());
                INVITES.values().removeIf(invite -> invite.sender.equals(player.method_5667()));
                state(player).method_10551("partner");
                continue;
            }
            class_2487 data = state(player);
            // Runs on a new round or on the first tick after assignment. Stale data is reset
            // before assigned rebinds it, and announced stops this from repeating.
            if (!round.id.toString().equals(data.method_10558("round")) || !data.method_10577("announced")) {
                boolean newRound = !round.id.toString().equals(data.method_10558("round"));
                if (newRound) SubaruIfComponent.KEY.get(player).reset();
                assigned(player);
                data = state(player);
                data.method_10582("round", round.id.toString());
                data.method_10556("announced", true);
                // Wrath picks one random other active player who can use killer features as its
                // trusted ally. With no candidates, trusted stays unset.
                if (role(player).equals("subaru_wrath")) {
                    List<class_3222> allies = world.method_18766(candidate ->
                            candidate != player && active(candidate)
                                    && AnsharBridge.require().world(world).canUseKillerFeatures(candidate));
                    if (!allies.isEmpty()) {
                        data.method_25927("trusted", allies.get(
                                world.method_8409().method_43048(allies.size())).method_5667());
                    }
                }
            }
            // Changing worlds clears channel, route, partner, room and agreement, and re-anchors
            // at the current position.
            if (!sameWorld(player, data)) {
                CHANNELS.remove(player.method_5667());
                ROUTES.remove(player.method_5667());
                data.method_10551("partner");
                data.method_10551("roomX");
                data.method_10551("roomY");
                data.method_10551("roomZ");
                data.method_10544("agreementUntil", 0L);
                data.method_10582("world", world.method_27983().method_29177().toString());
                putPos(data, "anchor", player.method_19538());
            }
            if (AnsharHooks.IF_HAS_TASKS != null && AnsharHooks.IF_HAS_TASKS.test(player))
                data.method_10556("nativeTasksSeen", true);
            // A stored partner who is no longer found or active is dropped and partnerLost is set.
            // This ends sloth's automatic invite path in use.
            if (data.method_25928("partner") && partner(player) == null) {
                data.method_10551("partner");
                data.method_10556("partnerLost", true);
                data.method_10544("agreementUntil", 0L);
            }
            // Every 600 ticks, the anchor moves to the current position if the player has not been
            // hurt for 200 ticks and stands on a safe spot.
            if (now % 600 == 0L && now - data.method_10537("lastHurt") >= 200L && safe(world, player.method_24515())) {
                putPos(data, "anchor", player.method_19538());
            }
            // Once a second, the code refreshes pages and companion name, adds to the route
            // (keeping only the last eight), draws route markers while routeUntil lasts, and
            // syncs.
            if (now % 20L == 0L) {
                data.method_10569("pages", pages(player));
                class_3222 partner = partner(player);
                class_1657 trusted = data.method_25928("trusted")
                        ? world.method_18470(data.method_25926("trusted")) : null;
                // The companion is the partner. Without one it is an active trusted ally, and
                // failing both it is shown as "—".
                data.method_10582("companionName", partner != null
                        ? partner.method_5477().getString()
                        : trusted != null && active(trusted)
                        ? trusted.method_5477().getString() : "—");
                ArrayDeque<class_243> route = ROUTES.computeIfAbsent(player.method_5667(), ignored -> new ArrayDeque<>());
                route.add(player.method_19538());
                while (route.size() > 8) route.removeFirst();
                if (data.method_10537("routeUntil") > now) {
                    for (class_243 point : route) AbilityVisuals.privateMarker(player, point, 0xDDB968);
                }
                sync(player);
            }
            // Pride's ashes ring is drawn every 10 ticks while ashesUntil lasts.
            if (role(player).equals("subaru_pride") && data.method_10537("ashesUntil") > now && now % 10L == 0L
                    && !player.method_5767()) {
                AbilityVisuals.ring(world, player.method_19538(), 0x795F55, 0.45, 6);
            }
            Channel channel = CHANNELS.get(player.method_5667());
            if (channel != null) {
                // Moving more than 0.6 blocks from the start, being locked or frozen, or losing
                // ability use cancels the channel with no reward.
                if (channel.world != world || player.method_5707(channel.start) > 0.36 || locked(player)
                        || AnsharHooks.isFrozen(player) || !GamblerService.canUseAbility(player, null)) {
                    CHANNELS.remove(player.method_5667());
                    continue;
                }
                if (now % 10L == 0L) {
                    // Shows the remaining time in seconds every 10 ticks, so 50 ticks left shows
                    // as 2.5.
                    player.method_7353(class_2561.method_43469("message.anshar.if.channel", Math.max(0L, channel.completes - now) / 20.0), true);
                }
                if (now < channel.completes) continue;
                CHANNELS.remove(player.method_5667());
                AbilityVisuals.privateRelease(player);
                switch (channel.kind) {
                    case "survey" -> data.method_10569("survey", Math.min(8, data.method_10550("survey") + 1));
                    case "task" -> data.method_10569("tasks", Math.min(8, data.method_10550("tasks") + 1));
                    case "body" -> {
                        // A body is checked again on completion. It must still exist, be within 3
                        // blocks and in sight, have an eliminated owner and be uncounted. It then
                        // adds a page body (capped at 4) and starts a 30-second cooldown.
                        class_1297 body = world.method_14190(channel.body);
                        UUID owner = body == null ? null : AnsharBridge.require().bodyOwner(body);
                        if (owner != null && player.method_5858(body) <= 9.0 && player.method_6057(body)
                                && eliminated(player, owner) && !data.method_10577("body_" + owner)) {
                            data.method_10556("body_" + owner, true);
                            data.method_10569("bodies", Math.min(4, data.method_10550("bodies") + 1));
                            cooldown(player, 30);
                            Optional<GameProfile> profile = player.method_5682().method_3793().method_14512(owner);
                            player.method_7353(class_2561.method_43469("message.anshar.if.page",
                                    profile.map(GameProfile::getName).orElse("?")), false);
                        }
                    }
                    case "submit" -> {
                        // Submitting wins only if the goal still holds on completion. The return
                        // ends this tick's processing, skipping the remaining players and all
                        // zones.
                        if (pacifist(player) && (role(player).equals("subaru_greed")
                                ? data.method_10550("survey") >= 8 : pages(player) >= 4)) {
                            AnsharWinLogic.finishIndependent(world, new AnsharWinLogic.IndependentWin(
                                    AnsharWinLogic.Kind.SUBARU_IF, player, BridgeWinStatus.LOOSE_END));
                            return;
                        }
                    }
                }
                sync(player);
            }
        }

        // Drops zones that have expired, or whose owner is absent, inactive or no longer in the
        // role that placed them.
        round.zones.removeIf(zone -> {
            if (now >= zone.expires) return true;
            class_1657 owner = world.method_18470(zone.owner);
            return !(owner instanceof class_3222 ownerPlayer && active(ownerPlayer)
                    && role(ownerPlayer).equals(zone.pride ? "subaru_pride" : "subaru_wrath"));
        });
        for (Zone zone : round.zones) {
            class_3222 owner = (class_3222) world.method_18470(zone.owner);
            // Draws the warning ring every 10 ticks, but only when JackOBonnieService.visible
            // allows it for the owner.
            if (now % 10L == 0L && JackOBonnieService.visible(owner)) {
                AbilityVisuals.warningRing(world, zone.center, zone.pride ? 0xD05C35 : 0x913B43,
                        zone.pride ? 1.5 : 3.0, 16);
            }
            for (class_3222 target : world.method_18456()) {
                class_243 offset = target.method_19538().method_1020(zone.center);
                // across is the horizontal cross product, giving the signed sideways distance from
                // the zone's forward axis. along is the distance along that axis. For forward
                // (0,0,1) and offset (1,0,0.2), across is 1 and along is 0.2, which is inside
                // pride's 1.5 by 0.3 line.
                double across = offset.field_1352 * zone.forward.field_1350
                        - offset.field_1350 * zone.forward.field_1352;
                double along = offset.method_1026(zone.forward);
                boolean inCircle = offset.method_37268() <= 9.0 && Math.abs(offset.field_1351) <= 1.2;
                // Wrath's circle only triggers when a player newly steps inside it.
                boolean entered = inCircle && zone.inside.add(target.method_5667());
                if (!inCircle) zone.inside.remove(target.method_5667());
                // Pride hits a 3-block-wide, 0.6-deep strip across its forward axis. Wrath hits
                // players entering its 3-block circle and spares those who can use killer
                // features. crossed.add is checked last, so only a real trigger marks the player
                // as hit.
                if (now < zone.armed || !active(target) || target.method_5667().equals(zone.owner)
                        || Math.abs(offset.field_1351) > 1.2
                        || target.method_5767()
                        || GamblerWorldComponent.KEY.get(world)
                        .isTrulyInvisible(target.method_5667())
                        || (zone.pride ? Math.abs(across) > 1.5 || Math.abs(along) > 0.3 : !entered)
                        || !GamblerService.canUseAbility(owner, target) || AnsharHooks.isProtected(target)
                        || !owner.method_6057(target)
                        || !zone.pride && AnsharBridge.require().world(world).canUseKillerFeatures(target)
                        || AnsharHooks.isFrozen(target) || RoleCombatRules.dealer(target)
                        || !zone.crossed.add(target.method_5667())) continue;
                ReZeroEffects.apply(target, class_1294.field_5909, 0);
                owner.method_7353(class_2561.method_43471("message.anshar.if.crossed"), true);
                // Only wrath shortens its cooldown this way, while pride plays a sound at the
                // target instead.
                if (!zone.pride) rewardTrust(owner, zone);
                if (zone.pride) world.method_8396(null, target.method_24515(), class_3417.field_14798, class_3419.field_15248, 0.8F, 0.7F);
            }
        }
    }

    /**
     * Lets a wrath trigger shorten the owner's remaining cooldown through SubaruIfRules. It
     * applies only when the new value is smaller, then marks the zone so SubaruIfRules can see it
     * was rewarded.
     */
    private static void rewardTrust(class_3222 owner, Zone zone) {
        class_2487 data = state(owner);
        class_1657 trusted = data.method_25928("trusted")
                ? owner.method_51469().method_18470(data.method_25926("trusted")) : null;
        // The trusted ally vouches only if active, within 8 blocks (squared 64), in sight, able to
        // use killer features and allowed by GamblerService.
        boolean vouches = trusted != null && active(trusted) && owner.method_5858(trusted) <= 64.0
                && owner.method_6057(trusted)
                && AnsharBridge.require().world(owner.method_37908()).canUseKillerFeatures(trusted)
                && GamblerService.canUseAbility(owner, trusted);
        // Remaining cooldown ticks, kept at 0 or above once the cooldown has passed.
        int remaining = Math.clamp(data.method_10537("cooldown") - owner.method_37908().method_8510(), 0, Integer.MAX_VALUE);
        int reduced = SubaruIfRules.wrathCooldownAfterTrigger(remaining, zone.trustRewarded, vouches);
        if (reduced >= remaining) return;
        zone.trustRewarded = true;
        data.method_10544("cooldown", owner.method_37908().method_8510() + reduced);
        AnsharBridge.require().ability(owner).setCooldown(reduced);
        AnsharBridge.require().ability(owner).sync();
        sync(owner);
        owner.method_7353(class_2561.method_43471("message.anshar.if.trust_reward"), true);
        trusted.method_7353(class_2561.method_43471("message.anshar.if.trust_reward"), true);
        AbilityVisuals.privateRelease(owner);
    }

    /**
     * Builds the HUD line: returns left, cooldown seconds, and a role-specific progress part.
     */
    public static class_2561 status(class_1657 player) {
        class_2487 data = state(player);
        class_5250 progress = switch (role(player)) {
            case "subaru_greed" -> class_2561.method_43470(data.method_10550("survey") + "/8");
            case "subaru_gluttony" -> class_2561.method_43470(data.method_10550("pages") + "/4");
            case "subaru_lust" -> class_2561.method_43469("hud.anshar.if.partners",
                    Math.max(0, 3 - data.method_10550("partners")),
                    Math.max(0L, data.method_10537("agreementUntil") - player.method_37908().method_8510() + 19L) / 20L);
            default -> class_2561.method_43469("hud.anshar.if.companion",
                    data.method_10558("companionName"));
        };
        return class_2561.method_43469("hud.anshar.if",
                2 - Math.clamp(data.method_10550("returns"), 0, 2),
                Math.max(0L, data.method_10537("cooldown") - player.method_37908().method_8510() + 19L) / 20L,
                progress);
    }

    /**
     * Compares the stored world key with the player's current dimension id as strings.
     */
    private static boolean sameWorld(class_1657 player, class_2487 data) {
        return data.method_10558("world").equals(player.method_37908().method_27983().method_29177().toString());
    }

    /**
     * An owner missing from the world counts as eliminated.
     */
    private static boolean eliminated(class_3222 player, UUID owner) {
        class_1657 candidate = player.method_51469().method_18470(owner);
        return candidate == null || AnsharBridge.require().isPlayerEliminated(candidate);
    }

    private static boolean hasNativeTasks(class_3222 player) {
        return AnsharHooks.IF_HAS_TASKS == null || state(player).method_10577("nativeTasksSeen")
                || AnsharHooks.IF_HAS_TASKS.test(player);
    }

    /**
     * Applies the same 60-tick effect at level 0 that sloth and pride's first kill use.
     */
    private static void speed(class_3222 player) {
        player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
    }

    /**
     * Takes the room from the hook first, then from the stored room. If neither gives a position,
     * or the result is the zero vector, it falls back to the first cached station.
     */
    private static class_243 room(class_3222 player) {
        class_243 room = AnsharHooks.IF_ROOM == null ? null : AnsharHooks.IF_ROOM.apply(player);
        if (room == null && state(player).method_10545("roomX")) room = pos(state(player), "room");
        return room == null || room.equals(class_243.field_1353)
                ? stations(player.method_51469(), player.method_19538()).stream().findFirst().orElse(null)
                : room;
    }

    private static void roomDirection(class_3222 player) {
        class_243 target = room(player);
        if (target != null) roomDirection(player, target);
    }

    /**
     * Rebinds stale round data before storing the room, so that a later reset in assigned does not
     * erase it.
     */
    public static void rememberRoom(class_3222 player, class_243 room) {
        if (isIf(player) && !round(player.method_51469()).id.toString().equals(state(player).method_10558("round")))
            assigned(player);
        putPos(state(player), "room", room);
    }

    /**
     * Shows the target block position in the action bar and a private marker there.
     */
    private static void roomDirection(class_3222 player, class_243 target) {
        player.method_7353(class_2561.method_43469("message.anshar.if.route",
                class_2338.method_49638(target).method_23854()), true);
        AbilityVisuals.privateMarker(player, target, 0x7ECCAB);
    }

    /**
     * Stores a position as three doubles under key + "X", "Y" and "Z". pos reads them back, and
     * room checks for "roomX".
     */
    private static void putPos(class_2487 data, String key, class_243 pos) {
        data.method_10549(key + "X", pos.field_1352);
        data.method_10549(key + "Y", pos.field_1351);
        data.method_10549(key + "Z", pos.field_1350);
    }

    private static class_243 pos(class_2487 data, String key) {
        return new class_243(data.method_10574(key + "X"), data.method_10574(key + "Y"), data.method_10574(key + "Z"));
    }

    /**
     * Decides whether a player can stand at a block. The hook's play area is used first, then the
     * bridge's, and with neither there is no area limit.
     */
    private static boolean safe(class_3218 world, class_2338 pos) {
        class_238 area = AnsharHooks.IF_PLAY_AREA == null ? AnsharBridge.require().playAreaOrNull(world)
                : AnsharHooks.IF_PLAY_AREA.apply(world);
        // Beyond the world checks and the area test, it checks the block below, the fluid state
        // here and one block up, and a box 0.7 wide and 1.9 tall inset 0.15 from the block's
        // sides.
        return world.method_22340(pos) && world.method_8621().method_11952(pos)
                && (area == null || area.method_1006(class_243.method_24955(pos)))
                && world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())
                && world.method_8316(pos).method_15769() && world.method_8316(pos.method_10084()).method_15769()
                && world.method_18026(new class_238(pos.method_10263() + .15, pos.method_10264(), pos.method_10260() + .15,
                pos.method_10263() + .85, pos.method_10264() + 1.9, pos.method_10260() + .85));
    }

    /** Up to four spread-out stations for the round: reachable authored stations first, then
     * reachable safe points found by a bounded walk from the start. Cached per round. */
    public static List<class_243> stations(class_3218 world, class_243 start) {
        // The first caller's start point decides the stations for the whole round, because the
        // result is cached.
        Round round = round(world);
        if (round.stations != null) return round.stations;
        List<class_243> result = new ArrayList<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        HashSet<class_2338> seen = new HashSet<>();
        List<class_243> authored = AnsharHooks.IF_STATIONS == null ? List.of()
                : AnsharHooks.IF_STATIONS.apply(world);
        class_2338 safeStart = class_2338.method_49638(start);
        if (!safe(world, safeStart)) {
            // Fall back to the first safe authored station (or a block above it) as the walk origin.
            safeStart = authored.stream().filter(Objects::nonNull).map(class_2338::method_49638)
                    .flatMap(point -> Stream.of(point, point.method_10084(), point.method_10086(2)))
                    .filter(pos -> safe(world, pos)).findFirst().orElse(safeStart);
        }
        // With no safe origin, it returns an empty list without caching it, so a later call can
        // try again.
        if (!safe(world, safeStart)) return List.of();
        queue.add(safeStart);
        seen.add(safeStart);
        List<class_243> safePoints = new ArrayList<>();
        // A breadth-first walk that stops once 20,000 positions have been seen and stays within
        // 128 blocks of the origin (compared squared).
        while (!queue.isEmpty() && seen.size() <= 20_000) {
            class_2338 pos = queue.removeFirst();
            if (safe(world, pos)) safePoints.add(class_243.method_24955(pos));
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 next = pos.method_10093(direction);
                // Each horizontal neighbour is tried at the same level, then one block up, then
                // one down. The first safe, unseen choice is taken, so that neighbour adds at most
                // one position.
                for (int dy : new int[]{0, 1, -1}) {
                    class_2338 candidate = next.method_10086(dy);
                        if (candidate.method_10262(safeStart) > 128 * 128
                                || seen.contains(candidate) || !safe(world, candidate)) continue;
                    seen.add(candidate);
                    queue.add(candidate);
                    break;
                }
            }
        }
        // An authored station counts only if it lies within about 1.4 blocks (squared 2) of a
        // reached point and at least 8 blocks (squared 64) from stations already chosen.
        for (class_243 station : authored) {
            if (station == null || !safePoints.stream().anyMatch(point -> point.method_1025(station) < 2.0)
                    || !result.stream().allMatch(other -> other.method_1025(station) >= 64.0)) continue;
            result.add(station);
            if (result.size() == 4) break;
        }
        // Remaining slots are filled from reached points in walk order, keeping the same 8-block
        // spacing.
        for (class_243 point : safePoints) {
            if (result.size() >= 4) break;
            if (result.stream().allMatch(other -> other.method_1025(point) >= 64.0)) result.add(point);
        }
        // Stores an unmodifiable copy, so callers cannot change the cached list.
        round.stations = List.copyOf(result);
        return round.stations;
    }

}
