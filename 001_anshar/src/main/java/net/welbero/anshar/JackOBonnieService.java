/*
 * Runs the server-side abilities of the JACK_O_BONNIE role. Placed traps, thrown urns and lurking
 * near doors each put time-limited marks on hostile players, and ignite turns one mark into a
 * short cast that applies status effects when it ends. Each owner has a State in STATES, keyed by
 * UUID and created on demand by state(). A State is dropped on disconnect, on role assignment or
 * removal, on a world change, or whenever canAct fails during tick. The tick hook, registered once
 * by initialize, first pushes ignite cooldowns into the bridge ability. It then advances each
 * State's cast, lurk, traps and urns, and finally sends footstep markers for marked targets.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class JackOBonnieService {
    /**
     * One State per owner UUID. A State belongs to a single world, and state() replaces it when
     * the owner is found in another world.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Ignite cooldowns live outside State, so they survive State removal on role changes or
     * disconnects. tick prunes them once remainingTicks reaches 0.
     */
    private static final Map<UUID, Cooldown> COOLDOWNS = new HashMap<>();
    /**
     * Lurk cooldowns work the same way, but are only read by tickLurk and are never pushed into
     * the bridge ability.
     */
    private static final Map<UUID, Cooldown> LURK_COOLDOWNS = new HashMap<>();
    private static final class_3414 BREATHING = class_3414.method_47908(AnsharIds.id("jack.breathing"));
    private static final class_2390 EMBER = new class_2390(new Vector3f(1.0F, 0.3F, 0.04F), 0.7F);
    private static boolean initialized;

    private JackOBonnieService() { }

    /**
     * Calling this again does nothing. Server stop clears all three maps. Disconnects and role
     * changes clear only STATES, so cooldowns keyed by UUID outlast them.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(JackOBonnieService::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            STATES.clear();
            COOLDOWNS.clear();
            LURK_COOLDOWNS.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> STATES.remove(h.field_14140.method_5667()));
        AnsharBridge.require().onRoleAssigned((player,role)-> STATES.remove(player.method_5667()));
        AnsharBridge.require().onRoleRemoved((player,role)-> STATES.remove(player.method_5667()));
    }

    /**
     * Drops the states of one world, matched by identity. Cooldowns are left alone and expire by
     * themselves.
     */
    public static void clear(class_3218 world) { STATES.values().removeIf(s -> s.world == world); }

    /**
     * Returns false rather than throwing when the bridge, the player or the registered role is
     * absent.
     */
    public static boolean isJack(class_1657 player) {
        GameBridge b = AnsharBridge.get();
        return b!=null && player!=null && AnsharRolesBridge.JACK_O_BONNIE!=null && b.world(player.method_37908()).isRole(player, AnsharRolesBridge.JACK_O_BONNIE);
    }
    /**
     * isJack runs first, which guarantees b is non-null before b.world is called. Frenzy comes
     * from the bridge's native frenzy flag.
     */
    public static boolean isTransformed(class_1657 player) {
        GameBridge b = AnsharBridge.get();
        return isJack(player) && b.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE && b.isPlayerAliveAndSurvival(player) && b.isNativeFrenzy(player);
    }
    /**
     * The minimum condition for keeping a State. It fails during a GamblerService meeting or when
     * GamblerService blocks abilities.
     */
    private static boolean canAct(class_3222 player) {
        return isJack(player) && AnsharBridge.require().world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                && !GamblerService.isMeeting(player.method_51469()) && GamblerService.canUseAbility(player, null);
    }
    /**
     * Adds the per-use blocks on top of canAct: frozen, protected, action-locked or finale
     * pending.
     */
    private static boolean canCast(class_3222 player) {
        return canAct(player) && !AnsharHooks.isFrozen(player) && !RegulusService.isProtected(player) && !JujutsuService.isActionLocked(player) && !AnsharHooks.isFinalePending(player);
    }
    /**
     * Decides who counts as a valid victim. A null target, the owner himself or a player in
     * another world is never hostile, so callers can pass unresolved player lookups directly.
     */
    private static boolean hostile(class_3222 owner, class_3222 target) {
        GameBridge bridge = AnsharBridge.require();
        if (target == null || target==owner || target.method_37908()!=owner.method_37908()) return false;
        BridgeWorld world = bridge.world(owner.method_37908()); BridgeRole role = world.getRole(target);
        return role!=null && bridge.isPlayerAliveAndSurvival(target) && !world.canUseKillerFeatures(target) && !bridge.isKillerSidedNeutral(role)
                && GamblerService.canUseAbility(owner,target) && !RoleCombatRules.dealer(target) && !SpringtrapService.isProtectedVictim(target) && !RegulusService.isProtected(target);
    }
    public static boolean visible(class_1657 player) {
        return !player.method_5767() && !player.method_6059(class_1294.field_5905) && !GamblerWorldComponent.KEY.get(player.method_37908()).isTrulyInvisible(player.method_5667());
    }
    /**
     * Shopping is only allowed in the untransformed state.
     */
    public static boolean canShop(class_3222 player) { return canCast(player) && !isTransformed(player); }

    /**
     * Keeps the old State only when it refers to the same world object as the player. Otherwise a
     * fresh one replaces it, discarding its traps, urns and marks.
     */
    private static State state(class_3222 player) {
        return STATES.compute(player.method_5667(), (id,old)->old!=null && old.world==player.method_37908() ? old : new State(player.method_51469()));
    }

    /**
     * throwItem picks EMBER_URN, otherwise EMBER_SEED. The held stack must match, the owner must
     * be able to cast and not be transformed, and the item must be off cooldown. It returns true
     * only when something was queued and the item consumed.
     */
    public static boolean useItem(class_3222 owner, class_1268 hand, boolean throwItem) {
        class_1799 inHand = owner.method_5998(hand);
        var item = throwItem ? AnItems.EMBER_URN : AnItems.EMBER_SEED;
        if (!inHand.method_31574(item) || !canCast(owner) || isTransformed(owner) || owner.method_7357().method_7904(item)) return false;
        State state = state(owner); long now = owner.method_37908().method_8510();
        if (throwItem) {
            // At most two urns can be in flight at once. A new urn starts at eye height, moves
            // 0.65 blocks per tick along the look vector, and lives 100 ticks.
            if (state.urns.size() >= 2) return false;
            state.urns.add(new Urn(owner.method_33571(), owner.method_5828(1.0F).method_1021(0.65D), now + 100L));
        } else {
            // Looks up to 4 blocks ahead along the view for a block surface to place the trap on.
            class_3965 hit = state.world.method_17742(new class_3959(owner.method_33571(), owner.method_33571().method_1019(owner.method_5828(1.0F).method_1021(4.0D)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, owner));
            // Placement counts as safe only when the ray hit a block's top face and that block
            // passes the upward-face check. tickTraps later repeats that check to keep the trap
            // alive.
            boolean safe = hit.method_17783()==class_239.class_240.field_1332 && hit.method_17780()==class_2350.field_11036 && state.world.method_8320(hit.method_17777()).method_26206(state.world,hit.method_17777(),class_2350.field_11036);
            if (!JackOBonnieRules.canPlace(state.traps.size(), isTransformed(owner), safe)) {
                owner.method_7353(class_2561.method_43471("tip.anshar.jack.place_failed"), true); return false;
            }
            // Lifted 0.03 so the trap position sits just above the surface.
            class_243 pos = hit.method_17784().method_1031(0.0D,0.03D,0.0D);
            // Squared distance under 1.0 means a new trap may not sit within one block of an
            // existing one. This return happens before the item is consumed.
            if (state.traps.stream().anyMatch(t -> t.position.method_1025(pos) < 1.0D)) return false;
            // Arms 40 ticks after placement and expires 1200 ticks after arming, so it is removed
            // at now + 1240.
            state.traps.add(new Trap(pos, hit.method_17777().method_10062(), now+40L, now+40L+1_200L));
        }
        // Consumes one item, puts a 20-tick cooldown on that item and flags the inventory as
        // changed.
        inHand.method_7934(1); owner.method_7357().method_7906(item,20); owner.method_31548().method_5431();
        sound(owner.method_51469(),owner.method_19538(),false);
        owner.method_7353(class_2561.method_43471(throwItem ? "tip.anshar.jack.thrown" : "tip.anshar.jack.placed"),true);
        AnsharHooks.recordSkillRelease(owner); return true;
    }

    /**
     * Only one cast runs at a time, and the bridge ability cooldown must be zero. nextRequest is
     * set before the target search, so even a failed attempt blocks further requests for 5 ticks.
     */
    public static boolean ignite(class_3222 owner) {
        if (!canCast(owner)) return false; State state = state(owner); long now = state.world.method_8510();
        if (state.cast!=null || now < state.nextRequest || AnsharBridge.require().ability(owner).cooldown()>0) return false; state.nextRequest=now+5L;
        boolean frenzy = isTransformed(owner);
        // only marked targets roughly in front of the owner's view can be ignited
        class_3222 target = state.world.method_18456().stream().filter(p -> validIgnition(owner,p,state,frenzy))
                .filter(p -> { class_243 to = p.method_5829().method_1005().method_1020(owner.method_33571()); return to.method_1027()<0.01D || to.method_1029().method_1026(owner.method_5828(1.0F))>=0.92D; })
                .min(Comparator.comparingDouble(owner::method_5858)).orElse(null);
        if (target==null) { owner.method_7353(class_2561.method_43471("tip.anshar.jack.no_mark"),true); return false; }
        // The cast finishes 15 ticks later. It stores the frenzy state at start and the owner's
        // position so tick can interrupt on movement.
        state.cast = new Cast(target.method_5667(), now+15L, frenzy, owner.method_19538()); target.method_7353(class_2561.method_43471("tip.anshar.jack.ignite_warning"),true); breathe(owner); return true;
    }

    /**
     * A target without a mark fails early. Otherwise JackOBonnieRules.canIgnite receives the
     * current time, the mark expiry, the time the ignite cooldown ends (now plus remaining ticks),
     * the squared distance, visibility combined with line of sight, and frenzy now and at the
     * start.
     */
    private static boolean validIgnition(class_3222 owner, class_3222 target, State state, boolean startedFrenzy) {
     return hostile(owner,target)&&!JujutsuService.blocksControl(target)&&state.marks.get(target.method_5667())!=null&&JackOBonnieRules.canIgnite(state.world.method_8510(),state.marks.get(target.method_5667()).expires,state.world.method_8510()+remainingTicks(COOLDOWNS.get(owner.method_5667())),owner.method_5858(target),visible(target)&&owner.method_6057(target),true,isTransformed(owner),startedFrenzy);
    }

    /**
     * Runs the whole ability each server tick. Cooldowns are synced first, then States are
     * created, then each State advances its cast, lurk, traps and urns in that order.
     */
    private static void tick(MinecraftServer server) {
        GameBridge bridge = AnsharBridge.get(); if (bridge==null) return;
        // Both cooldown maps are pruned before use, so the loop below only sees cooldowns that are
        // still running.
        COOLDOWNS.values().removeIf(cooldown -> remainingTicks(cooldown)==0);
        LURK_COOLDOWNS.values().removeIf(cooldown -> remainingTicks(cooldown)==0);
        for (var entry : COOLDOWNS.entrySet()) { class_3222 owner = server.method_3760().method_14602(entry.getKey()); if (owner==null||!isJack(owner)) continue;
            // Only raises the bridge cooldown, never lowers it. A sync is sent only when the
            // owner's field_6012 counter is a multiple of 20, which limits network traffic.
            int desired=remainingTicks(entry.getValue()); if(bridge.ability(owner).cooldown()<desired){bridge.ability(owner).setCooldown(desired); if(owner.field_6012%20==0) bridge.ability(owner).sync();} }
        // Any player who can act gets a State, even with no traps or urns, so lurking can start.
        for (class_3222 owner : server.method_3760().method_14571()) if (canAct(owner)) state(owner);
        // The entry set is copied because the loop removes entries from STATES.
        for (var entry : new ArrayList<>(STATES.entrySet())) {
            class_3222 owner = server.method_3760().method_14602(entry.getKey()); State state = entry.getValue();
            if (owner==null||owner.method_37908()!=state.world||!canAct(owner)) { STATES.remove(entry.getKey()); continue; }
            // Marks drop when expired, or when the marked player is offline or no longer hostile.
            long now=state.world.method_8510(); state.marks.entrySet().removeIf(mark -> mark.getValue().expires<=now||!hostile(owner,server.method_3760().method_14602(mark.getKey())));
            if (state.cast!=null) {
                Cast cast=state.cast; class_3222 target=server.method_3760().method_14602(cast.target);
                // The cast is cancelled if the owner can no longer cast, the target no longer
                // qualifies, or the owner moved more than 0.3 blocks from the cast origin (0.09
                // squared).
                if (!canCast(owner)||!validIgnition(owner,target,state,cast.frenzied)||owner.method_5707(cast.origin)>0.09D) { state.cast=null; owner.method_7353(class_2561.method_43471("tip.anshar.jack.interrupted"),true); }
                else if (cast.finishes<=now) {
                    // Completing the cast consumes the mark.
                    state.cast=null; state.marks.remove(target.method_5667());
                    // Not frenzied, the effect lasts 60 ticks at amplifier 0. Frenzied, it lasts
                    // 40 ticks at amplifier 1 and a second 30-tick effect follows.
                    target.method_6092(new class_1293(class_1294.field_5909,cast.frenzied?40:60,cast.frenzied?1:0,false,true,true));
                    if(cast.frenzied) target.method_6092(new class_1293(class_1294.field_38092,30,0,false,true,true));
                    // The config value is in seconds, clamped to 20–90 and converted to ticks, so
                    // 30 gives 600. It is stored in COOLDOWNS and also set on the bridge at once,
                    // so tick keeps re-applying it.
                    int cd=configuredTicks("jack_ignite_cooldown",20,90); COOLDOWNS.put(owner.method_5667(),new Cooldown(state.world,now+cd)); bridge.ability(owner).setCooldown(cd); bridge.ability(owner).sync(); AnsharHooks.recordSkillRelease(owner);
                    // The message shows the cooldown in whole seconds (cd / 20).
                    owner.method_7353(class_2561.method_43469("tip.anshar.jack.ignited",cd/20),true); sound(state.world,target.method_19538(),true); PhotonVisuals.hit(owner, target);
                    AbilityVisuals.ring(state.world,target.method_19538().method_1031(0,0.08D,0),0xEB7B2C,0.6D,8);
                }
            }
            tickLurk(owner,state,now); tickTraps(owner,state,now); tickUrns(owner,state,now);
            // Every 8 ticks, the owner gets a private marker at each visible marked player within
            // 12 blocks (144 squared). This only happens if that player moved at least 0.4 blocks
            // (0.16 squared) since the last marker.
            if (now%8L==0L) for(var mark:state.marks.entrySet()){ class_3222 t=server.method_3760().method_14602(mark.getKey()); if(t!=null&&visible(t)&&owner.method_5858(t)<=144D&&t.method_19538().method_1025(mark.getValue().lastFootstep)>=0.16D){ mark.getValue().lastFootstep=t.method_19538(); AbilityVisuals.privateMarker(owner,t.method_19538(),0xD59632); } }
        }
    }
    /**
     * A trap is removed on expiry, when its support position fails the loaded check, or when its
     * support block no longer passes the upward-face check. A warning ring is shown every 10
     * ticks.
     */
    private static void tickTraps(class_3222 owner, State state, long now) {
        Iterator<Trap> iterator=state.traps.iterator();
        while(iterator.hasNext()){ Trap trap=iterator.next(); boolean remove=trap.expires<=now||!state.world.method_22340(trap.support)||!state.world.method_8320(trap.support).method_26206(state.world,trap.support,class_2350.field_11036); if(!remove&&now%10L==0L) AbilityVisuals.warningRing(state.world,trap.position,0xD59632,0.3D,6);
            // Checks only hostile players within 2 blocks who have a clear line of sight to the
            // trap. "within" means at most 0.65 blocks away horizontally (0.4225 squared) and
            // under 0.8 blocks vertically. Disarming needs a sneaking player outside that zone,
            // looking at the trap with a dot product above 0.96, and neither frozen nor locked.
            // Progress counts ticks and resets when any condition breaks. At 30 ticks the trap is
            // removed without marking anyone. An armed trap that a visible player steps into is
            // removed even if mark() refuses.
            if(!remove){ trap.disarming.keySet().removeIf(id->state.world.method_18470(id)==null); boolean triggered=false; for(class_3222 t:state.world.method_18456()){ if(!hostile(owner,t)||t.method_5707(trap.position)>4.0D||!clearSight(state.world,t.method_33571(),trap.position.method_1031(0,0.1D,0),t)){trap.disarming.remove(t.method_5667());continue;} class_243 d=t.method_19538().method_1020(trap.position); boolean within=d.field_1352*d.field_1352+d.field_1350*d.field_1350<=0.4225D&&Math.abs(d.field_1351)<0.8D; boolean disarm=!within&&t.method_5715()&&trap.position.method_1020(t.method_33571()).method_1029().method_1026(t.method_5828(1F))>0.96D&&!AnsharHooks.isFrozen(t)&&!JujutsuService.isActionLocked(t); if(!disarm){trap.disarming.remove(t.method_5667());} else { int done=trap.disarming.merge(t.method_5667(),1,Integer::sum); if(done%10==0) t.method_7353(class_2561.method_43469("tip.anshar.jack.disarming",done,30),true); if(done>=30){t.method_7353(class_2561.method_43471("tip.anshar.jack.disarmed"),true); triggered=true; break;} } if(now>=trap.armed&&within&&visible(t)){mark(owner,t,state,now);triggered=true;break;} } remove=triggered; }
            if(remove) iterator.remove(); }
    }
    private static void tickUrns(class_3222 owner, State state, long now) {
        Iterator<Urn> iterator=state.urns.iterator();
        // Each tick, a ray from the current position to the next finds block hits. Hostile visible
        // players' boxes, inflated by 0.15, are also tested along the same segment. The closest
        // impact wins, and any hit sets blocked.
        while(iterator.hasNext()){ Urn urn=iterator.next(); if(urn.expires<=now||!state.world.method_22340(class_2338.method_49638(urn.position))){iterator.remove();continue;} class_243 next=urn.position.method_1019(urn.velocity); class_3965 hit=state.world.method_17742(new class_3959(urn.position,next,class_3959.class_3960.field_17558,class_3959.class_242.field_1348,owner)); class_243 impact=hit.method_17783()==class_239.class_240.field_1333?next:hit.method_17784(); boolean blocked=hit.method_17783()!=class_239.class_240.field_1333; double best=urn.position.method_1025(impact); for(class_3222 target:state.world.method_18456()){ if(!hostile(owner,target)||!visible(target))continue; var hitEntity=target.method_5829().method_1014(0.15D).method_992(urn.position,impact); if(hitEntity.isPresent()&&urn.position.method_1025(hitEntity.get())<=best){impact=hitEntity.get();best=urn.position.method_1025(impact);blocked=true;} }
            // The burst point is pulled back 0.03 along the flight direction so the sight checks
            // do not start inside the hit surface. It tries to mark every hostile player whose box
            // center is within 1.5 blocks (2.25 squared) with clear sight, and the urn is then
            // consumed.
            if(blocked){ class_243 origin=impact.method_1020(urn.velocity.method_1029().method_1021(0.03D)); for(class_3222 target:state.world.method_18456()) if(hostile(owner,target)&&target.method_5829().method_1005().method_1025(origin)<=2.25D&&clearSight(state.world,origin,target.method_5829().method_1005(),owner)) mark(owner,target,state,now); sound(state.world,origin,true); PhotonVisuals.effect(state.world, origin, "jack_o_bonnie", 0xD59632, 2, FxPhase.HIT, 24, 0.6F); iterator.remove(); }
            else{ urn.position=next; urn.velocity=urn.velocity.method_1021(0.98D).method_1031(0,-0.03D,0); PhotonVisuals.effect(state.world, next, "jack_o_bonnie", 0xD59632, 2, FxPhase.HIT, 8, 0.1F); }
        }
    }
    /**
     * True only when the ray between the two points hits no block.
     */
    private static boolean clearSight(class_3218 world, class_243 start, class_243 end, class_1657 source) { return world.method_17742(new class_3959(start,end,class_3959.class_3960.field_17558,class_3959.class_242.field_1348,source)).method_17783()==class_239.class_240.field_1333; }
    /**
     * Re-marking an already marked player refreshes its expiry, and JackOBonnieRules.canAddMark is
     * told it is a refresh. Marks last 160 ticks. Messages are sent only for new marks. It returns
     * whether a mark was stored.
     */
    private static boolean mark(class_3222 owner, class_3222 target, State state, long now) {
        boolean added=!state.marks.containsKey(target.method_5667()); if(!JackOBonnieRules.canAddMark(state.marks.size(),!added)||!visible(target))return false;
        state.marks.put(target.method_5667(),new Mark(now+160L,target.method_19538())); if(added){target.method_7353(class_2561.method_43471("tip.anshar.jack.marked"),true); owner.method_7353(class_2561.method_43471("tip.anshar.jack.triggered"),true);} return true;
    }
    /**
     * A missing cooldown counts as 0 ticks. The game's active state is passed on, so
     * JackOBonnieRules decides how an inactive game affects the remaining time.
     */
    private static int remainingTicks(Cooldown cooldown){return cooldown==null?0:JackOBonnieRules.remainingCooldown(cooldown.world.method_8510(),cooldown.readyAt,AnsharBridge.require().world(cooldown.world).gameStatus()==BridgeGameStatus.ACTIVE);}
    /**
     * The config value is clamped in seconds, then multiplied by 20 and rounded, so 45 becomes 900
     * ticks.
     */
    private static int configuredTicks(String key,int min,int max){return (int)Math.round(Math.clamp(AnsharNumericConfig.value(key),min,max)*20D);}
    /**
     * Lurking needs a visible, sneaking, grounded, untransformed owner who can cast, has no cast
     * running and has no lurk cooldown. Any failed check resets progress.
     */
    private static void tickLurk(class_3222 owner, State state, long now) {
        boolean able=canCast(owner)&&visible(owner)&&owner.method_5715()&&owner.method_24828()&&!isTransformed(owner)&&state.cast==null&&remainingTicks(LURK_COOLDOWNS.get(owner.method_5667()))==0; if(!able){state.resetLurk();return;}
        // The door scan is cached and refreshed at most every 5 ticks.
        if(now>=state.nextDoorCheck){state.nearDoor=nearDoor(owner);state.nextDoorCheck=now+5L;} if(!state.nearDoor){state.resetLurk();return;}
        class_3222 target=state.lurkTarget==null?null:owner.method_5682().method_3760().method_14602(state.lurkTarget);
        // The current lurk target is kept while it still qualifies. Otherwise the nearest
        // qualifying player is picked.
        if(!lurkTarget(owner,target,state))target=state.world.method_18456().stream().filter(p->lurkTarget(owner,p,state)).min(Comparator.comparingDouble(owner::method_5858)).orElse(null);
        // Switching to a new target is refused until nextBreath passes. This stops the breath
        // warning from being repeated by cycling between targets.
        boolean sameTarget=target!=null&&target.method_5667().equals(state.lurkTarget); if(!sameTarget&&now<state.nextBreath){state.resetLurk();return;}
        // The owner counts as still while within 0.3 blocks of where the lurk began.
        boolean still=state.lurkOrigin==null||owner.method_5707(state.lurkOrigin)<=0.09D;
        state.lurkTicks=JackOBonnieRules.lurkProgress(state.lurkTicks,target!=null,sameTarget,still); if(state.lurkTicks==0){state.resetLurk();return;}
        // A new lurk records its origin and target. Both players get a warning and the breathing
        // sound at most once every 60 ticks.
        if(!sameTarget||state.lurkOrigin==null){state.lurkOrigin=owner.method_19538();state.lurkTarget=target.method_5667(); if(now>=state.nextBreath){target.method_7353(class_2561.method_43471("tip.anshar.jack.breath_warning"),true); owner.method_7353(class_2561.method_43471("tip.anshar.jack.lurking"),true); breathe(owner); state.nextBreath=now+60L;}}
        // After 40 ticks of progress, a successful mark starts the lurk cooldown (config seconds
        // clamped to 15–60) and resets the lurk.
        if(state.lurkTicks>=40&&mark(owner,target,state,now)){LURK_COOLDOWNS.put(owner.method_5667(),new Cooldown(state.world,now+configuredTicks("jack_lurk_cooldown",15,60))); PhotonVisuals.effect(state.world,owner.method_19538(),"jack_o_bonnie",0xD59632,2,FxPhase.HIT,16,0.4F); state.resetLurk();}
    }
    /**
     * A lurk target must be hostile, visible, in line of sight, unmarked and within 5 blocks (25
     * squared), and the owner must hold fewer than three marks.
     */
    private static boolean lurkTarget(class_3222 owner, class_3222 target, State state){return hostile(owner,target)&&visible(target)&&owner.method_6057(target)&&!state.marks.containsKey(target.method_5667())&&state.marks.size()<3&&owner.method_5858(target)<=25D;}
    /**
     * Scans the 7×4×7 box around the owner's block and counts only loaded positions whose center
     * is within 2.5 blocks (6.25 squared). A block counts as a door if it is an instance of
     * class_2323 or if its registry id is in the "wathe" namespace and its path contains "door".
     */
    private static boolean nearDoor(class_3222 owner){class_2338 center=owner.method_24515();for(class_2338 pos:class_2338.method_10097(center.method_10069(-3,-1,-3),center.method_10069(3,2,3))){if(owner.method_51469().method_22340(pos)&&owner.method_5707(class_243.method_24953(pos))<=6.25D){class_2248 block=owner.method_51469().method_8320(pos).method_26204();class_2960 id=class_7923.field_41175.method_10221(block);if(block instanceof class_2323||(id.method_12836().equals("wathe")&&id.method_12832().contains("door")))return true;}}return false;}
    /**
     * Plays BREATHING one block above the owner's feet at volume 0.45.
     */
    private static void breathe(class_3222 owner){owner.method_51469().method_43128(null,owner.method_23317(),owner.method_23318()+1.0D,owner.method_23321(),BREATHING, class_3419.field_15248,0.45F,1.0F);}
    /**
     * Returns silently when WatheExtendedCompat suppresses ability effects. burst picks the impact
     * sound instead of the placement sound.
     */
    private static void sound(class_3218 world, class_243 pos, boolean burst) { if (WatheExtendedCompat.suppressAbilityEffects()) return; world.method_43128(null,pos.field_1352,pos.field_1351,pos.field_1350,burst?class_3417.field_42577:class_3417.field_15013,class_3419.field_15248,0.6F,1.1F); }

    /**
     * The per-owner ability state. lurkTarget, lurkOrigin and lurkTicks describe the current lurk
     * and are cleared together by resetLurk. nextDoorCheck and nextBreath are world-time gates.
     */
    private static final class State { final class_3218 world; final List<Trap> traps=new ArrayList<>(); final List<Urn> urns=new ArrayList<>(); final Map<UUID,Mark> marks=new HashMap<>(); Cast cast; long nextRequest; UUID lurkTarget; class_243 lurkOrigin; int lurkTicks; long nextDoorCheck; boolean nearDoor; long nextBreath; State(class_3218 world){this.world=world;} void resetLurk(){lurkTarget=null;lurkOrigin=null;lurkTicks=0;}}
    /**
     * disarming maps each player's UUID to their consecutive ticks of disarm progress on this
     * trap.
     */
    private static final class Trap { final class_243 position; final class_2338 support; final long armed; final long expires; final Map<UUID,Integer> disarming=new HashMap<>(); Trap(class_243 p,class_2338 s,long armed,long expires){position=p;support=s;this.armed=armed;this.expires=expires;} }
    private static final class Urn { class_243 position; class_243 velocity; final long expires; Urn(class_243 p,class_243 v,long e){position=p;velocity=v;expires=e;} }
    /**
     * lastFootstep is the position of the last marker sent, so markers only appear after real
     * movement.
     */
    private static final class Mark { final long expires; class_243 lastFootstep; Mark(long e,class_243 p){expires=e;lastFootstep=p;} }
    /**
     * frenzied records the frenzy state at the start of the cast. It both drives validIgnition and
     * picks the effect strength.
     */
    private record Cast(UUID target,long finishes,boolean frenzied,class_243 origin){}
    /**
     * Stores the world so the remaining time is measured against that world's clock and game
     * status.
     */
    private record Cooldown(class_3218 world,long readyAt){}
}
