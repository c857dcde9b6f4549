/*
 * Runs the server side of three custom roles, priestess, schemer and the_entity, keeping one
 * Session per player per world in ROUNDS. Handlers registered by initialize drive a per-world tick
 * that opens sessions once a round is active, fills each roster 20 ticks later, advances
 * transformations, note writing and eyes, and discards all of it when the round stops being
 * active. Player requests enter through use, guess, buyNote and openNotebook, while kills, deaths
 * and win checks come back in through onDeath, authorizedNote, fragile, absorb and evaluate. Every
 * change the client must see goes through sync, which rebuilds the player's PriestessComponent
 * dossier.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.MirrorFormComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.network.IdentityScreenS2CPacket;
import net.welbero.anshar.network.PriestessC2SPacket;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class IdentityService {
    private IdentityService() {}
    /**
     * Role paths that role() reports; a role counts only when its namespace is "anshar" and its
     * path is one of these three.
     */
    public static final Set<String> IDS = Set.of("priestess","schemer","the_entity");
    /**
     * Sessions keyed by world, then by player UUID. The WeakHashMap lets a world's sessions go
     * once the world object is no longer strongly referenced; the map is also cleared on server
     * stop, and a world's entry is dropped when its round ends.
     */
    private static final Map<class_3218,Map<UUID,Session>> ROUNDS = new WeakHashMap<>();
    private static boolean initialized;
    /**
     * Holds the UUID of the player being killed because their early transformation ran out, only
     * for the span of that kill call, so isExpiring can tell that death apart from others.
     */
    private static final ThreadLocal<UUID> EXPIRING = new ThreadLocal<>();
    /**
     * Sound events registered by initialize; they stay null until it has run.
     */
    public static class_3414 ENTITY_ATTACK, ENTITY_CHASE, CROSS_SOUND;
    /**
     * What a session believes about another player: the name shown and a role id, which for the
     * priestess may be a disguise.
     */
    private record Identity(String name, class_2960 role){}
    /**
     * A written note waiting to fire: its target, the tick at or after which it may execute, and
     * the target's role id as captured when writing finished.
     */
    private record Pending(UUID target, long due, class_2960 role){}
    /**
     * Mutable per-player round state. roster and solved track deduction targets, recordedDeaths
     * the schemer's note kills, pending and resolving the note queue, the writing and eyes fields
     * the schemer's timed actions, and the transformation, shield and attack fields the_entity's
     * form. Tick fields are compared against method_8510 of the world.
     */
    private static final class Session {
        final String role; final Map<UUID,Identity> roster=new LinkedHashMap<>(); final Set<UUID> solved=new HashSet<>(), recordedDeaths=new HashSet<>();
        final List<Pending> pending=new ArrayList<>(); Pending resolving; class_3222 owner; boolean rosterReady;
        /**
         * crossUses starts at 2 and caps how often the_entity can use the cross within one
         * session.
         */
        int shields; long appeared, screenReady; int mistakes, progress, goal; int crossUses=2;
        boolean killerKilled, otherKilled, transformed, earlyTransformation, won;
        int transformationRemaining; long cooldown, attackReady, created; int notePurchases, noteUses; UUID noteToken;
        boolean mindgame; UUID writingTarget; long writingUntil, eyesUntil, eyesReady; class_243 writingStart, writingLast;
        /**
         * The schemer starts with 3 allowed mistakes, every other role with
         * AnsharBalance.PRIESTESS_MISTAKES; created delays roster building.
         */
        Session(String role,long created){this.role=role;this.created=created;mistakes=role.equals("schemer")?3:AnsharBalance.PRIESTESS_MISTAKES;}
    }

    /**
     * True only when the bridge is present and the player's current role id equals the "anshar" id
     * of the given path; a null player or absent bridge gives false rather than an exception.
     */
    public static boolean isRole(class_1657 player, String role) { if(player==null||AnsharBridge.get()==null) return false; var actual=AnsharBridge.require().world(player.method_37908()).getRole(player); return actual!=null&&actual.id().equals(AnsharIds.id(role)); }
    /**
     * Returns the bare path, such as "schemer", for any of the three IDS roles, and null for a
     * null player, no bridge, no role or a role from another namespace.
     */
    public static String role(class_1657 player) { if(player==null||AnsharBridge.get()==null)return null; var actual=AnsharBridge.require().world(player.method_37908()).getRole(player); return actual!=null&&actual.id().method_12836().equals("anshar")&&IDS.contains(actual.id().method_12832())?actual.id().method_12832():null; }
    /**
     * A player counts as active only while the world's game is ACTIVE and the bridge reports them
     * alive, in survival and not eliminated.
     */
    private static boolean active(class_1657 p){ return AnsharBridge.get()!=null&&AnsharBridge.require().world(p.method_37908()).gameStatus()==BridgeGameStatus.ACTIVE&&AnsharBridge.require().isPlayerAliveAndSurvival(p)&&!AnsharBridge.require().isPlayerEliminated(p); }
    /**
     * Abilities further require no meeting in progress, not frozen, not action-locked, and
     * GamblerService allowing an ability with no target.
     */
    private static boolean canAct(class_3222 p){ return active(p)&&!GamblerService.isMeeting(p.method_51469())&&!AnsharHooks.isFrozen(p)&&!JujutsuService.isActionLocked(p)&&GamblerService.canUseAbility(p,null); }
    /**
     * Looks only in the map for the player's current world, so a session held under another world
     * is not found here.
     */
    private static Session session(class_3222 p){ var m=ROUNDS.get(p.method_51469()); return m==null?null:m.get(p.method_5667()); }

    /**
     * Guarded by initialized so repeated calls do not register items, sounds, the payload type or
     * handlers twice; items and sounds are set up before any handler can run and use them.
     */
    public static void initialize(){ if(initialized)return; initialized=true; IdentityItems.initialize(); ENTITY_ATTACK=sound("the_entity.attack"); ENTITY_CHASE=sound("the_entity.chase"); CROSS_SOUND=sound("darkness_cross"); PayloadTypeRegistry.playS2C().register(IdentityScreenS2CPacket.ID,IdentityScreenS2CPacket.CODEC); ServerLifecycleEvents.SERVER_STOPPED.register(s->ROUNDS.clear());
        // Leaving the server cancels both the leaver's own queued notes and any notes others wrote
        // on them.
        ServerPlayConnectionEvents.DISCONNECT.register((h,s)->cancelPending(h.field_14140.method_5667()));
        ServerLivingEntityEvents.AFTER_DEATH.register((e,source)->{ if(e instanceof class_3222 p)cancelPending(p.method_5667()); });
        // Each server tick visits every world; nothing runs while the bridge is absent, since tick
        // calls AnsharBridge.require.
        ServerTickEvents.END_SERVER_TICK.register(s->{ if(AnsharBridge.get()==null)return; for(var world:s.method_3738())tick(world); });
        // Any positive damage to a player first breaks off their note writing. The remaining
        // checks apply only when an active the_entity player takes positive damage; every other
        // case returns true and lets the damage through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e,source,amount)->{ if(e instanceof class_3222 wounded&&amount>0)interruptWriting(wounded); if(!(e instanceof class_3222 victim)||!(amount>0)||!isRole(victim,"the_entity")||!active(victim))return true;
            // Damage with no player source, or self-inflicted, keeps normal handling.
            var sourceEntity=source.method_5529(); if(!(sourceEntity instanceof class_3222 attacker)||attacker==victim)return true;
            // Returning false cancels the damage when combat rules or GamblerService forbid this
            // attacker from harming the victim.
            if(RoleCombatRules.blockAttack(attacker,victim)||!GamblerService.canUseAbility(attacker,victim))return false;
            // Host damage types and host weapons either trigger the early transformation or kill outright.
            boolean attackerHostDamage=source.method_48793().method_40230().map(key->Set.of("wathe","starrailexpress").contains(key.method_29177().method_12836())).orElse(false);
            // A host weapon counts only when the item's namespace is one of the two host
            // namespaces and its path is on the list; a host damage type alone is enough. Such
            // hits first try the early transformation, and if it is refused, for example because
            // the victim is already transformed, they kill the victim with the knife reason.
            // Either way the original damage is cancelled.
            class_2960 attackItem=class_7923.field_41178.method_10221(attacker.method_6047().method_7909()); if(attackerHostDamage||Set.of("wathe","starrailexpress").contains(attackItem.method_12836())&&Set.of("knife","revolver","derringer","bat","grenade","poison","scorpion","crowbar").contains(attackItem.method_12832())){if(!triggerEarlyTransformation(victim,attacker,AnsharBridge.require().deathReason(BridgeDeathReason.KNIFE))) AnsharBridge.require().killPlayer(victim,true,attacker,AnsharBridge.require().deathReason(BridgeDeathReason.KNIFE)); return false;}
            return true; });
        // Any hit on another player interrupts that player's writing. Only a the_entity player
        // holding ENTITY_DAGGER in the used hand goes on to attack, and the handler then returns
        // field_5812; all other hits return field_5811.
        AttackEntityCallback.EVENT.register((player,world,hand,target,hit)->{ if(target instanceof class_3222 writer&&player!=target)interruptWriting(writer); if(!(target instanceof class_1657 victim))return class_1269.field_5811; if(!isRole(player,"the_entity")||!player.method_5998(hand).method_31574(IdentityItems.ENTITY_DAGGER))return class_1269.field_5811; if(player instanceof class_3222 p)attack(p,victim); return class_1269.field_5812; });
    }
    /**
     * Registers a sound built from the mod id under that same id in registry field_41172 and
     * returns the registered value.
     */
    private static class_3414 sound(String path){ class_2960 id=AnsharIds.id(path); return class_2378.method_10230(class_7923.field_41172,id,class_3414.method_47908(id)); }
    /**
     * A new role assignment starts from the blank state clearPlayer leaves.
     */
    public static void assigned(class_3222 player){ clearPlayer(player); }
    /**
     * Searches every world, because the player's session may sit under a world other than the one
     * they died or left in. Their own queue and writing are dropped and eyes stopped, then notes
     * others queued against them are removed.
     */
    private static void cancelPending(UUID player){ for(var sessions:ROUNDS.values()){ var own=sessions.get(player); if(own!=null){own.pending.clear();own.writingTarget=null;stopEyes(own.owner,own);} sessions.values().forEach(state->state.pending.removeIf(n->n.target().equals(player))); } }
    /**
     * Tears down everything this class and ScavengerService hold for the player: sessions in every
     * world, notes targeting them, both components and the role items in their inventory.
     */
    public static void clearPlayer(class_3222 player){
        ScavengerService.clearPlayer(player);
        // stopEyes runs before removal so the slow modifier is taken off while the session is
        // still at hand.
        for(var sessions:ROUNDS.values()){ var s=sessions.get(player.method_5667()); if(s!=null)stopEyes(player,s); sessions.remove(player.method_5667()); sessions.values().forEach(state->state.pending.removeIf(n->n.target().equals(player.method_5667()))); }
        PriestessComponent.KEY.get(player).reset(); MirrorFormComponent.KEY.get(player).reset();
        // The null check skips item removal until IdentityItems has been initialized; the
        // predicate covers the note, cross and dagger, and the Integer.MAX_VALUE limit takes every
        // matching item.
        if(IdentityItems.DEATH_NOTE!=null) player.method_31548().method_29280(s->s.method_31574(IdentityItems.DEATH_NOTE)||s.method_31574(IdentityItems.DARKNESS_CROSS)||s.method_31574(IdentityItems.ENTITY_DAGGER),Integer.MAX_VALUE,player.method_31548());
    }
    /**
     * Outside an ACTIVE game, the first tick after a round clears each still-online player
     * recorded for this world, copying the key set first because clearPlayer removes entries from
     * it, then forgets the world.
     */
    private static void tick(class_3218 world){ var bridge=AnsharBridge.require(); if(bridge.world(world).gameStatus()!=BridgeGameStatus.ACTIVE){ if(ROUNDS.containsKey(world)){ for(var id:List.copyOf(ROUNDS.get(world).keySet())) { class_3222 p=world.method_8503().method_3760().method_14602(id); if(p!=null)clearPlayer(p); } ROUNDS.remove(world);} return; }
        // An absent map means this is the world's first active tick, so the disguise round is
        // started once before the map is created.
        if(!ROUNDS.containsKey(world))SchemerDisguises.get(world).beginRound(); var sessions=ROUNDS.computeIfAbsent(world,w->new HashMap<>()); long now=world.method_8510();
        // Every session, online or not, advances its transformation counter here. A player not in
        // this world loses queued notes, writing and eyes; if they are in another world still
        // transformed, their mirror form is reset.
        for(var entry:sessions.entrySet()){ var state=entry.getValue(); state.transformationRemaining=IdentityRules.tickTransformation(state.earlyTransformation&&state.transformed,GamblerService.isMeeting(world),state.transformationRemaining); var online=world.method_18470(entry.getKey()); if(online==null){ entry.getValue().pending.clear();state.writingTarget=null;stopEyes(state.owner,state); var disconnected=entry.getValue().owner;
                if(disconnected!=null&&disconnected.method_37908()!=world&&MirrorFormComponent.KEY.get(disconnected).transformed){ MirrorFormComponent.KEY.get(disconnected).reset(); }
            }
        }
        // A player with no custom role, or not active, has timed actions stopped and mirror form
        // undone; losing the role altogether also clears them fully, while one who keeps a role
        // but is inactive keeps the session.
        for(var player:world.method_18456()){ String role=role(player); var state=sessions.get(player.method_5667()); if(role==null||!active(player)){ if(state!=null){state.pending.clear();state.writingTarget=null;stopEyes(player,state); if(MirrorFormComponent.KEY.get(player).transformed)MirrorFormComponent.KEY.get(player).reset(); if(role==null)clearPlayer(player);} continue; }
            // A new or changed role gets a fresh session, unless another world already holds one
            // for this player, which avoids two live sessions; the old eyes and both components
            // are reset first.
            if(state==null||!state.role.equals(role)){ if(ROUNDS.entrySet().stream().anyMatch(e->e.getKey()!=world&&e.getValue().containsKey(player.method_5667())))continue; if(state!=null)stopEyes(player,state); PriestessComponent.KEY.get(player).reset(); MirrorFormComponent.KEY.get(player).reset(); state=new Session(role,now); sessions.put(player.method_5667(),state); }
            // When the player object differs from the stored owner, the owner is replaced and the
            // client resynchronised.
            if(state.owner!=player){state.owner=player; sync(player,state);}
            // The roster is built once, 20 ticks after the session was created: created at tick
            // 1000, it is built on the first tick at or after 1020.
            if(!state.rosterReady&&now-state.created>=20)initializeRoster(player,state);
            // If the mirror component lost its transformed flag while the session still holds it,
            // the session state is copied back onto the component.
            if(role.equals("the_entity")&&state.transformed&&!MirrorFormComponent.KEY.get(player).transformed)restoreForm(player,state);
            // During a meeting queued notes are discarded, not paused, and writing and eyes are
            // cancelled; the rest of this player's tick is skipped.
            if(GamblerService.isMeeting(world)){state.pending.clear(); interruptWriting(player);stopEyes(player,state);continue;}
            // An early form that has run out kills the player with the "entity_expired" reason and
            // no killer, after clearing native armor. EXPIRING is set only around that call and
            // the previous value restored, so nested kills keep the outer value. While time
            // remains, the form is pushed to the component every 20 ticks so its remainingTicks is
            // refreshed.
            if(role.equals("the_entity")&&state.earlyTransformation&&state.transformed){ if(IdentityRules.transformationExpired(true,state.transformationRemaining)){ state.won=false; UUID previous=EXPIRING.get(); EXPIRING.set(player.method_5667()); try{bridge.clearNativeArmor(player);bridge.killPlayer(player,true,null,AnsharIds.id("entity_expired"));}finally{if(previous==null)EXPIRING.remove();else EXPIRING.set(previous);} if(bridge.isPlayerEliminated(player))MirrorFormComponent.KEY.get(player).reset(); continue; } else if(state.transformationRemaining%20==0)restoreForm(player,state); }
            // The normal, non-early transformation starts when IdentityRules decides from the
            // remaining round ticks.
            if(role.equals("the_entity")&&IdentityRules.shouldTransform(bridge.remainingRoundTicks(world),state.transformed))transform(player,state,false);
            // The schemer ticks writing, then eyes, then queued notes. The mind game triggers
            // once, after the roster exists, when living players drop to the
            // "schemer_event_players" config value. won is recomputed every tick from the count of
            // other active threats.
            if(role.equals("schemer")){ tickWriting(player,state,now); tickEyes(player,state,now); resolveNotes(player,state,now); if(!state.mindgame&&state.rosterReady&&ScavengerService.living(world)<=ScavengerService.config("schemer_event_players")){state.mindgame=true;announce(world,class_2561.method_43471("message.anshar.schemer_mindgame"));RoleEventMusic.start(player,"schemer_mindgame",ScavengerService.config("schemer_music")!=0);AbilityVisuals.publicRelease(player,player.method_19538(),0xAC364A,5);} state.won=SchemerRules.cleansed(active(player),state.rosterReady,world.method_18766(p->p!=player&&active(p)&&threat(p)).size()); }
            // The transformed the_entity wins when no other active player with a role remains
            // apart from dealers.
            if(role.equals("the_entity")&&state.transformed&&state.rosterReady)state.won=world.method_18766(p->p!=player&&active(p)&&bridge.world(world).getRole(p)!=null&&!RoleCombatRules.dealer(p)).isEmpty();
        }
    }
    /**
     * Records every other active player with a role. For the priestess the role passes through
     * SchemerDisguises.investigate, so the roster may hold a disguised role. goal derives from the
     * roster size, the schemer receives the first note and the_entity the cross, and rosterReady
     * makes this run once.
     */
    private static void initializeRoster(class_3222 self,Session state){ var own=AnsharBridge.require(); for(var target:self.method_51469().method_18456()){ if(target==self||!active(target))continue; var actual=own.world(target.method_37908()).getRole(target); if(state.role.equals("priestess"))actual=SchemerDisguises.investigate(target,actual); if(actual!=null)state.roster.put(target.method_5667(),new Identity(target.method_5477().getString(),actual.id())); } state.rosterReady=true; state.goal=IdentityRules.deductionGoal(state.roster.size()); if(state.role.equals("schemer"))grantNote(self,state); if(state.role.equals("the_entity"))self.method_7270(IdentityItems.DARKNESS_CROSS.method_7854()); sync(self,state); }
    /**
     * Returns true only when the action went through. The role must still match the session's
     * role, so a session left from an earlier role does nothing.
     */
    public static boolean use(class_3222 player){ if(!canAct(player))return false; Session state=session(player); if(state==null||!state.rosterReady||!isRole(player,state.role))return false;
        if(state.role.equals("schemer"))return useEyes(player,state);
        // The cross needs a remaining use, an elapsed cooldown and a DARKNESS_CROSS in the
        // inventory. It spends a use, sets a 24-tick cast, a 400-tick cooldown, and gives every
        // other active non-dealer the player may affect the class_1294.field_38092 effect for 400
        // ticks.
        if(state.role.equals("the_entity")){ if(state.crossUses<=0||state.cooldown>player.method_37908().method_8510()||!player.method_31548().method_7379(IdentityItems.DARKNESS_CROSS.method_7854()))return false; state.crossUses--; var mirror=MirrorFormComponent.KEY.get(player); mirror.castUntil=player.method_37908().method_8510()+24L; mirror.sync(); state.cooldown=player.method_37908().method_8510()+400L; for(var p:player.method_51469().method_18456())if(p!=player&&active(p)&&!RoleCombatRules.dealer(p)&&GamblerService.canUseAbility(player,p))p.method_6092(new class_1293(class_1294.field_38092,400,0)); AbilityVisuals.publicRelease(player,player.method_19538(),0x6D416B,6); player.method_51469().method_8396(null,player.method_24515(),CROSS_SOUND,class_3419.field_15248,1,1); sync(player,state); return true; }
        if(state.role.equals("schemer")&&!hasNote(player,state)){player.method_7353(class_2561.method_43471("tip.anshar.note_purchase_required"),true);return false;}
        // Opening the screen is throttled to once every 10 ticks; screenReady is shared with
        // openNotebook.
        if(state.screenReady>player.method_37908().method_8510())return false;
        // The packet is sent only if the client registered the payload; its flag marks whether the
        // notebook screen is wanted.
        state.screenReady=player.method_37908().method_8510()+10; sync(player,state); if(ServerPlayNetworking.canSend(player,IdentityScreenS2CPacket.ID))ServerPlayNetworking.send(player,new IdentityScreenS2CPacket(state.role.equals("schemer"))); return true; }
    /**
     * Ignored when the player cannot act, has no matching session, is the_entity, or has already
     * won.
     */
    public static void guess(class_3222 player,PriestessC2SPacket packet){ if(!canAct(player))return; Session state=session(player); if(state==null||!isRole(player,state.role)||state.role.equals("the_entity")||state.won)return;
        // Two reserved strings in guess() ask to open the notebook or inherit a victim's role.
        // Inheriting works only for a player recorded as killed by this schemer's note, using the
        // role stored for them in the roster. Any other string is a note to write, once the
        // cooldown has passed.
        if(state.role.equals("schemer")){ if("@open".equals(packet.guess())){openNotebook(player);return;} if("@inherit".equals(packet.guess())){var id=state.roster.get(packet.player()); if(id!=null&&state.recordedDeaths.contains(packet.player())){SchemerDisguises.get(player.method_51469()).inherit(player.method_5667(),id.role());player.method_7353(class_2561.method_43471("tip.anshar.note_inherited"),false);} return;} if(state.cooldown>player.method_37908().method_8510())return; writeNote(player,state,packet); return; }
        // A priestess guess must name a roster player not yet solved, in at most 128 characters,
        // and parse to a role the bridge knows; a player with negative mistakes is ignored. The
        // 400-tick cooldown is set before the answer is checked, so right and wrong guesses cost
        // the same wait.
        if(state.cooldown>player.method_37908().method_8510()||packet.guess()==null||packet.guess().length()>128||!state.roster.containsKey(packet.player())||state.solved.contains(packet.player()))return; class_2960 guessed=class_2960.method_12829(packet.guess()); var bridge=AnsharBridge.require(); if(guessed==null||bridge.getRole(guessed)==null)return; if(state.mistakes<0)return; class_1657 targetPlayer=player.method_51469().method_18470(packet.player()); if(targetPlayer!=null&&(!GamblerService.canUseAbility(player,targetPlayer)||AnsharHooks.isFrozen(targetPlayer)))return; var actual=state.roster.get(packet.player()).role(); state.cooldown=player.method_37908().method_8510()+400;
        // A right guess marks the target solved and wins once progress reaches goal, so goal 3
        // needs three correct guesses. A wrong one costs a mistake: starting from 2, misses leave
        // 1, 0 and then -1, and only that third miss kills; the count shown never drops below 0.
        if(actual.equals(guessed)){ state.solved.add(packet.player()); state.progress++; state.won=state.progress>=state.goal; player.method_7353(class_2561.method_43471("tip.anshar.deduction_correct"),true); AbilityVisuals.privateSeal(player,player.method_19538(),0x72C7E3); } else { state.mistakes--; player.method_7353(class_2561.method_43469("tip.anshar.deduction_wrong",Math.max(0,state.mistakes)),true); player.method_17356((class_3414)class_3417.field_14624.comp_349(),class_3419.field_15248,.7F,.6F); if(state.mistakes<0)bridge.killPlayer(player,true,null,AnsharIds.id("priestess_fail")); }
        sync(player,state); }
    /**
     * While a meeting is on and notes are queued, resolution waits. A note is dropped when its
     * target is gone, inactive, a dealer, without role or on sanctuary ground, or when the writer
     * is inactive. Due notes are removed before execution, and resolving is set only during the
     * call so onDeath and authorizedNote can link the death to this note.
     */
    private static void resolveNotes(class_3222 self,Session state,long now){ if(!state.pending.isEmpty()&&GamblerService.isMeeting(self.method_51469()))return; for(var note:List.copyOf(state.pending)){ class_1657 target=self.method_51469().method_18470(note.target()); var bridge=AnsharBridge.require(); if(target==null||!active(target)||!active(self)||RoleCombatRules.dealer(target)||bridge.world(target.method_37908()).getRole(target)==null||safeFromNote(target)){state.pending.remove(note);continue;} if(!SchemerRules.executionDue(now,note.due()))continue; state.pending.remove(note); state.resolving=note; try{bridge.executeDeathNote(target,self,AnsharIds.id("heart_paralysis"));}finally{state.resolving=null;} } }
    /**
     * Any elimination cancels the victim's notes both ways. When the killer is an active schemer
     * whose resolving note targets the victim, the death is recorded once (a duplicate add stops
     * here), the roster takes the role captured in the note, killerKilled or otherKilled is set by
     * whether that role can use the killer, and the victim is marked solved.
     */
    public static void onDeath(class_1657 victim,class_1657 killer,class_2960 reason){ if(AnsharBridge.require().isPlayerEliminated(victim))cancelPending(victim.method_5667()); if(!(killer instanceof class_3222 p)||!(active(p))||!AnsharBridge.require().isPlayerEliminated(victim))return; Session state=session(p); if(state==null||!state.role.equals("schemer")||state.resolving==null||!state.resolving.target().equals(victim.method_5667()))return; if(!state.recordedDeaths.add(victim.method_5667()))return; var inherited=AnsharBridge.require().getRole(state.resolving.role()); if(inherited==null)return; state.roster.put(victim.method_5667(),new Identity(victim.method_5477().getString(),inherited.id())); if(inherited.canUseKiller())state.killerKilled=true;else state.otherKilled=true; state.solved.add(victim.method_5667()); sync(p,state); }
    /**
     * The dagger strike needs the transformed form, 45 ticks since it appeared, 30 ticks since the
     * last strike, a target in the same world within distance 3 (squared distance 9), method_6057
     * true for the target, and combat rules allowing it. It then kills outright with the knife
     * reason.
     */
    private static void attack(class_3222 p,class_1657 target){ var state=session(p); var mirror=MirrorFormComponent.KEY.get(p); long now=p.method_37908().method_8510(); if(!canAct(p)||state==null||!mirror.transformed||now<state.attackReady||now-mirror.appeared<45||!active(target)||target==p||target.method_37908()!=p.method_37908()||p.method_5858(target)>9||!p.method_6057(target)||RoleCombatRules.blockAttack(p,target)||!GamblerService.canUseAbility(p,target))return; state.attackReady=now+30; mirror.attackUntil=now+30; mirror.sync(); p.method_51469().method_8396(null,p.method_24515(),ENTITY_ATTACK,class_3419.field_15248,1,1); AbilityVisuals.publicRelease(p,target.method_19538(),0xAE2842,10); AnsharBridge.require().killPlayer(target,true,p,AnsharBridge.require().deathReason(BridgeDeathReason.KNIFE)); }
    /**
     * True when an untransformed, active the_entity player is hurt by another player with a reason
     * in one of the two host namespaces and combat rules do not block the death; a null attacker
     * or reason gives false.
     */
    public static boolean fragile(class_1657 victim,class_1657 attacker,class_2960 reason){ if(!isRole(victim,"the_entity")||!active(victim)||attacker==null||attacker==victim||MirrorFormComponent.KEY.get(victim).transformed)return false; if(RoleCombatRules.blockDeath(victim,attacker,reason))return false; return reason!=null&&Set.of("wathe","starrailexpress").contains(reason.method_12836()); }
    /**
     * Returns true only when a transformation started. A missing session is created here unless
     * another world holds one; the form is early only with more than 1200 round ticks left,
     * otherwise it is the plain transformation.
     */
    public static boolean triggerEarlyTransformation(class_1657 victim,class_1657 attacker,class_2960 reason){ if(!(victim instanceof class_3222 p)||!fragile(victim,attacker,reason)||GamblerService.shouldBlockDeath(victim,attacker))return false; Session state=session(p); if(state==null){ if(ROUNDS.entrySet().stream().anyMatch(e->e.getKey()!=p.method_37908()&&e.getValue().containsKey(p.method_5667())))return false; state=new Session("the_entity",p.method_37908().method_8510()); state.owner=p; ROUNDS.computeIfAbsent(p.method_51469(),w->new HashMap<>()).put(p.method_5667(),state); } if(state.transformed)return false; boolean early=AnsharBridge.require().remainingRoundTicks(p.method_37908())>1200; transform(p,state,early); return true; }
    /**
     * An early form lasts 1200 ticks; a normal one gets 0 and never expires through tick. Four
     * shields and the appearance tick are set before restoreForm copies them to the component, and
     * the dagger is handed out only if none is held.
     */
    private static void transform(class_3222 p,Session state,boolean early){ state.transformed=true;state.earlyTransformation=early;state.transformationRemaining=early?1200:0;state.shields=4;state.appeared=p.method_37908().method_8510();restoreForm(p,state); if(!p.method_31548().method_7379(IdentityItems.ENTITY_DAGGER.method_7854()))p.method_7270(IdentityItems.ENTITY_DAGGER.method_7854()); announce(p.method_51469(),class_2561.method_43471(early?"message.anshar.entity_early_emerged":"message.anshar.entity_emerged"));AbilityVisuals.publicRelease(p,p.method_19538(),0xAF304D,6); p.method_51469().method_8396(null,p.method_24515(),ENTITY_ATTACK,class_3419.field_15248,1,.75F); }
    /**
     * True only inside the expiring kill in tick, on the thread that set it.
     */
    public static boolean isExpiring(class_1657 player){ return player.method_5667().equals(EXPIRING.get()); }
    /**
     * Reads the component, not the session, so it works where no session is found.
     */
    public static boolean transformed(class_1657 player){ return player!=null&&isRole(player,"the_entity")&&MirrorFormComponent.KEY.get(player).transformed; }
    /**
     * Runs only on the server for an active the_entity hit by someone else.
     * IdentityRules.absorbShield returns a negative number when no shield is spent; otherwise the
     * new count goes on the component and is copied to the session, so a later restoreForm does
     * not bring back the old count. A 12-tick hurt marker and a message follow.
     */
    public static boolean absorb(class_1657 victim,class_1657 attacker){ if(!isRole(victim,"the_entity")||!active(victim)||victim.method_37908().field_9236||attacker==victim)return false; var state=MirrorFormComponent.KEY.get(victim); int absorbed=IdentityRules.absorbShield(state.transformed,state.shields); if(absorbed<0)return false; state.shields=absorbed; state.hurtUntil=victim.method_37908().method_8510()+12; if(victim instanceof class_3222 p&&session(p)!=null)session(p).shields=state.shields; state.sync(); victim.method_7353(class_2561.method_43469("tip.anshar.entity_shield",state.shields),true); if(victim instanceof class_3222 mark)AbilityVisuals.publicRelease(mark,mark.method_19538(),0xAE2842,1); return true; }
    /**
     * The session is the source of truth; the component is overwritten field by field and synced.
     */
    private static void restoreForm(class_3222 p,Session state){ var mirror=MirrorFormComponent.KEY.get(p); mirror.transformed=state.transformed; mirror.shields=state.shields; mirror.appeared=state.appeared; mirror.earlyTransformation=state.earlyTransformation; mirror.remainingTicks=state.transformationRemaining; mirror.sync(); }
    /**
     * Returns the first qualifying session in map order, or null. A session wins only if its
     * player is online, active and still in that role; a schemer is also refused while any other
     * active threat lives. The schemer's result is KILLERS when their current role can use the
     * killer, otherwise LOOSE_END, which the other two roles always get.
     */
    public static AnsharWinLogic.IndependentWin evaluate(class_3218 world){ var sessions=ROUNDS.get(world); if(sessions==null)return null; for(var entry:sessions.entrySet()){ var state=entry.getValue(); var player=world.method_18470(entry.getKey()); if(!(player instanceof class_3222 p)||!state.won||!active(p)||!isRole(p,state.role)||state.role.equals("schemer")&&world.method_18766(other->other!=player&&active(other)&&threat(other)).size()>0)continue; var kind=switch(state.role){case "priestess"->net.welbero.anshar.AnsharWinLogic.Kind.PRIESTESS;case "schemer"->net.welbero.anshar.AnsharWinLogic.Kind.SCHEMER;default->net.welbero.anshar.AnsharWinLogic.Kind.THE_ENTITY;}; return new AnsharWinLogic.IndependentWin(kind,p,state.role.equals("schemer")&&AnsharBridge.require().world(world).getRole(p).canUseKiller()?BridgeWinStatus.KILLERS:BridgeWinStatus.LOOSE_END); } return null; }
    /**
     * Rebuilds the whole dossier each time. For a schemer, every other active player with a role
     * is added by putIfAbsent, so roles recorded by notes or deaths are kept; targets then hide
     * inactive players and dealers and never show solved for the schemer. Clues list the
     * priestess's roster roles sorted by id, losing the order that tied them to players. Eyes list
     * roles of players within 16 blocks (squared 256) who are not truly invisible, only while
     * eyesUntil is ahead.
     */
    private static void sync(class_3222 player,Session state){ var c=PriestessComponent.KEY.get(player); var d=new class_2487(); d.method_10569("progress",state.progress); d.method_10569("goal",state.goal); d.method_10569("mistakes",state.mistakes); d.method_10569("crossUses",state.crossUses); d.method_10569("notePurchases",state.notePurchases); d.method_10569("noteUses",state.noteUses); d.method_10556("noteNameOnly",true); d.method_10544("writingUntil",state.writingTarget==null?0:state.writingUntil); d.method_10544("eyesUntil",state.eyesUntil); d.method_10544("eyesReady",state.eyesReady); d.method_10544("cooldown",state.cooldown); d.method_10556("killerKilled",state.killerKilled); d.method_10556("otherKilled",state.otherKilled); class_2499 targets=new class_2499(); if(state.role.equals("schemer"))for(var p:player.method_51469().method_18456())if(p!=player&&active(p)){var role=AnsharBridge.require().world(p.method_37908()).getRole(p);if(role!=null)state.roster.putIfAbsent(p.method_5667(),new Identity(p.method_5477().getString(),role.id()));} state.roster.forEach((id,data)->{ class_1657 dynamic=player.method_51469().method_18470(id); if(state.role.equals("schemer")&&(dynamic==null||!active(dynamic)||RoleCombatRules.dealer(dynamic)))return; class_2487 tag=new class_2487(); tag.method_25927("uuid",id); tag.method_10582("name",data.name()); tag.method_10556("solved",!state.role.equals("schemer")&&state.solved.contains(id)); targets.add(tag); }); d.method_10566("targets",targets); class_2499 clues=new class_2499(); if(state.role.equals("priestess"))state.roster.values().stream().map(i->i.role().toString()).sorted().forEach(id->clues.add(class_2519.method_23256(id))); d.method_10566("clues",clues); class_2499 inheritance=new class_2499(); for(var id:state.recordedDeaths){var old=state.roster.get(id);if(old==null)continue;class_2487 tag=new class_2487();tag.method_25927("uuid",id);tag.method_10582("name",old.name());tag.method_10582("role",old.role().toString());inheritance.add(tag);} d.method_10566("inheritance",inheritance); class_2499 eyes=new class_2499(); if(state.eyesUntil>player.method_37908().method_8510())for(var target:player.method_51469().method_18456()){ if(target==player||!active(target)||player.method_5858(target)>256||GamblerWorldComponent.KEY.get(target.method_37908()).isTrulyInvisible(target.method_5667())||!GamblerService.canUseAbility(player,target))continue; var role=AnsharBridge.require().world(target.method_37908()).getRole(target); if(role==null)continue; class_2487 tag=new class_2487(); tag.method_25927("uuid",target.method_5667()); tag.method_10582("role",role.id().toString()); eyes.add(tag); } d.method_10566("eyes",eyes); c.dossier=d; c.sync(); }
    /**
     * Sends the text to every player on the server, not only in this world, then to the round
     * presentation hook if one is set.
     */
    public static void announce(class_3218 world,class_2561 text){ for(var p:world.method_8503().method_3760().method_14571())p.method_7353(text,false); if(AnsharHooks.ROUND_PRESENTATION!=null)AnsharHooks.ROUND_PRESENTATION.accept(world,text); }
    /**
     * A note kill is authorized only while this schemer's resolving note names the victim, both
     * share a world and the victim is not a dealer.
     */
    public static boolean authorizedNote(class_1657 victim,class_1657 attacker){ if(!(attacker instanceof class_3222 p)||victim==attacker||victim.method_37908()!=attacker.method_37908()||RoleCombatRules.dealer(victim)||!isRole(attacker,"schemer"))return false; Session state=session(p); return state!=null&&state.resolving!=null&&state.resolving.target().equals(victim.method_5667()); }

    /**
     * The purchase count comes from the synced dossier, replaced by the session count when a
     * server session exists; on the client side the client config values are read. ScavengerRules
     * turns count, base and increment into the price.
     */
    public static int notePrice(class_1657 player) { int n=player==null?0:PriestessComponent.KEY.get(player).dossier.method_10550("notePurchases"); if(player instanceof class_3222 p&&session(p)!=null)n=session(p).notePurchases; boolean client=player!=null&&player.method_37908().field_9236; int base=(int)(client?AnsharNumericConfig.clientValueOf("schemer_note_price"):AnsharNumericConfig.value("schemer_note_price")); int inc=(int)(client?AnsharNumericConfig.clientValueOf("schemer_note_increment"):AnsharNumericConfig.value("schemer_note_increment")); return ScavengerRules.notePrice(n,base,inc); }
    /**
     * Lockpick at a fixed 150 and the death note at this player's price, bought through buyNote.
     */
    public static List<Object> shopEntries(class_1657 player){ var bridge=AnsharBridge.require(); return List.of(bridge.directShopEntry(bridge.lockpick().method_7854(),150,"TOOL"),bridge.shopEntryWithBuy(IdentityItems.DEATH_NOTE.method_7854(),notePrice(player),"TOOL",IdentityService::buyNote)); }
    /**
     * Refused while any death note, valid or not, sits in the inventory. Each purchase stores a
     * new token on the stack and session, so older notes stop passing validNote; noteUses returns
     * to 1, and the count rises only when delivery succeeds.
     */
    public static boolean buyNote(class_1657 buyer){ if(!(buyer instanceof class_3222 player)||!canAct(player)||!isRole(player,"schemer"))return false; var state=session(player); if(state==null||!state.rosterReady)return false; for(int i=0;i<player.method_31548().method_5439();i++)if(player.method_31548().method_5438(i).method_31574(IdentityItems.DEATH_NOTE))return false; UUID token=UUID.randomUUID(); var stack=IdentityItems.DEATH_NOTE.method_7854(); var tag=new class_2487(); tag.method_25927("ansharNoteOwner",player.method_5667()); tag.method_25927("ansharNoteToken",token); stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag)); if(!ShopDelivery.insert(player,stack))return false; state.notePurchases++; state.noteUses=1; state.noteToken=token; sync(player,state); return true; }
    /**
     * A note is valid only when the stack's custom data names this player as owner and carries the
     * session's current token.
     */
    private static boolean validNote(class_1799 s,class_3222 p,Session state){ if(!s.method_31574(IdentityItems.DEATH_NOTE)||state.noteToken==null)return false; var component=s.method_57824(class_9334.field_49628); if(component==null)return false; var tag=component.method_57461(); return tag.method_25928("ansharNoteOwner")&&tag.method_25928("ansharNoteToken")&&tag.method_25926("ansharNoteOwner").equals(p.method_5667())&&tag.method_25926("ansharNoteToken").equals(state.noteToken); }
    /**
     * Needs a remaining use and a valid note anywhere in the inventory.
     */
    private static boolean hasNote(class_3222 p,Session state){ if(state.noteUses<=0)return false; for(int i=0;i<p.method_31548().method_5439();i++)if(validNote(p.method_31548().method_5438(i),p,state))return true; return false; }
    /**
     * The target is the first player in the world matching the packet's UUID, or the typed text as
     * a name or UUID, ignoring case. A target already pending, protected or not allowed is
     * refused. Writing lasts 80 ticks; the roster takes the real role at once, and the start and
     * last positions feed the movement check in tickWriting.
     */
    private static void writeNote(class_3222 self,Session state,PriestessC2SPacket packet){ if(!hasNote(self,state)||state.writingTarget!=null)return; if(packet.guess()==null||packet.guess().length()>128)return; String typed=packet.guess().trim(); class_3222 target=self.method_51469().method_18456().stream().filter(p->p.method_5667().equals(packet.player())||p.method_5477().getString().equalsIgnoreCase(typed)||p.method_5667().toString().equalsIgnoreCase(typed)).findFirst().orElse(null); if(target==null||!active(target)||target==self||RoleCombatRules.dealer(target)||!GamblerService.canUseAbility(self,target)||safeFromNote(target)||state.pending.stream().anyMatch(n->n.target().equals(target.method_5667())))return; var role=AnsharBridge.require().world(target.method_37908()).getRole(target); if(role==null)return; state.roster.put(target.method_5667(),new Identity(target.method_5477().getString(),role.id())); state.writingTarget=target.method_5667(); state.writingUntil=self.method_37908().method_8510()+80; state.writingStart=self.method_19538(); state.writingLast=self.method_19538(); self.method_7353(class_2561.method_43471("tip.anshar.note_writing"),true); sync(self,state); }
    /**
     * Same checks and 10-tick throttle as use, but always asks for the notebook screen.
     */
    public static boolean openNotebook(class_3222 player){ var state=session(player); if(!canAct(player)||state==null||!state.rosterReady||!isRole(player,"schemer")||!hasNote(player,state))return false; if(state.screenReady>player.method_37908().method_8510())return false; state.screenReady=player.method_37908().method_8510()+10; sync(player,state); if(ServerPlayNetworking.canSend(player,IdentityScreenS2CPacket.ID))ServerPlayNetworking.send(player,new IdentityScreenS2CPacket(true)); return true; }
    /**
     * Gives the first note and sets its token the way buyNote does, without counting as a
     * purchase.
     */
    private static void grantNote(class_3222 player,Session state){ state.noteToken=UUID.randomUUID(); state.noteUses=1; var stack=IdentityItems.DEATH_NOTE.method_7854(); var tag=new class_2487(); tag.method_25927("ansharNoteOwner",player.method_5667()); tag.method_25927("ansharNoteToken",state.noteToken); stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag)); player.method_7270(stack); }
    /**
     * Clearing writingUntil makes sync send 0, and the message tells the player writing stopped.
     */
    public static void interruptWriting(class_3222 player){ var state=session(player); if(state==null||state.writingTarget==null)return; state.writingTarget=null;state.writingUntil=0; player.method_7353(class_2561.method_43471("tip.anshar.note_interrupted"),true); sync(player,state); }
    /**
     * Movement since the last tick and since the start reach SchemerRules.writingAllowed as
     * squared distances, with eligibility. Progress shows on ticks divisible by 20, rounded up: 80
     * left gives (80+19)/20 = 4, 21 left gives 2. On completion a note due 300 ticks later is
     * queued with the target's role, and the cooldown is "schemer_note_cooldown" times 20, so 30
     * gives 600 ticks.
     */
    private static void tickWriting(class_3222 player,Session state,long now){ if(state.writingTarget==null)return; class_1657 target=player.method_51469().method_18470(state.writingTarget); boolean eligible=canAct(player)&&hasNote(player,state)&&target!=null&&active(target)&&!RoleCombatRules.dealer(target)&&GamblerService.canUseAbility(player,target); if(!SchemerRules.writingAllowed(player.method_19538().method_1025(state.writingLast),player.method_19538().method_1025(state.writingStart),eligible)){interruptWriting(player);return;} state.writingLast=player.method_19538(); if(now<state.writingUntil){if(now%20==0)player.method_7353(class_2561.method_43469("tip.anshar.note_progress",(state.writingUntil-now+19)/20),true);return;} var role=AnsharBridge.require().world(target.method_37908()).getRole(target); if(role!=null&&!safeFromNote(target)){state.pending.add(new Pending(target.method_5667(),now+300,role.id()));state.cooldown=now+ScavengerService.config("schemer_note_cooldown")*20;player.method_7353(class_2561.method_43471("tip.anshar.note_scheduled"),true); AbilityVisuals.privateSeal(player,player.method_19538(),0xA23C4D);} state.writingTarget=null; sync(player,state); }
    /**
     * EYES_SLOW is the modifier id used to add and remove the eyes slow; NOTE_SANCTUARY is a block
     * tag.
     */
    private static final class_2960 EYES_SLOW=AnsharIds.id("shinigami_eyes"); private static final class_6862<class_2248> NOTE_SANCTUARY=class_6862.method_40092(class_7924.field_41254,AnsharIds.id("death_note_sanctuary"));
    /**
     * Protection applies only when the "schemer_safe_zone" config is nonzero and the block under
     * the target is in the sanctuary tag.
     */
    private static boolean safeFromNote(class_1657 target){ return ScavengerService.config("schemer_safe_zone")!=0&&target.method_37908().method_8320(target.method_24515().method_10074()).method_26164(NOTE_SANCTUARY); }
    /**
     * Eyes last 100 ticks and can be used again 1800 ticks after use. The old modifier is removed
     * before adding, so repeated uses keep one -0.1 modifier on attribute field_23719.
     */
    private static boolean useEyes(class_3222 p,Session state){ long now=p.method_37908().method_8510(); if(state.eyesReady>now)return false; state.eyesUntil=now+100;state.eyesReady=now+1800; class_1324 speed=p.method_5996(class_5134.field_23719); if(speed!=null){speed.method_6200(EYES_SLOW);speed.method_26835(new class_1322(EYES_SLOW,-.1,class_1322.class_1323.field_6331));} SixEyesPerceptionService.recordSkillRelease(p); sync(p,state); return true; }
    /**
     * The modifier is removed even when eyes are already off; sync is skipped when there was
     * nothing to stop.
     */
    private static void stopEyes(class_3222 player,Session state){ if(player==null) return; class_1324 speed=player.method_5996(class_5134.field_23719); if(speed!=null)speed.method_6200(EYES_SLOW); if(state.eyesUntil==0)return; state.eyesUntil=0; sync(player,state); }
    /**
     * Eyes stop at expiry or once the player can no longer act. While active, the effect plays and
     * the dossier resyncs every 10 ticks so the eyes list follows movement; otherwise every 20.
     */
    private static void tickEyes(class_3222 p,Session state,long now){ if(state.eyesUntil>0&&(now>=state.eyesUntil||!canAct(p)))stopEyes(p,state); if(state.eyesUntil>now&&now%10==0){PhotonVisuals.privateEffect(p,p.method_19538(),"schemer",0x302C31,10,FxPhase.HIT,14,.3F); sync(p,state);} else if(now%20==0)sync(p,state); }
    /**
     * Threats are roles that can use the killer or are vigilantes; the schemer's win waits until
     * none are active.
     */
    private static boolean threat(class_1657 player){ var role=AnsharBridge.require().world(player.method_37908()).getRole(player); return role!=null&&(role.canUseKiller()||role.isVigilante()); }
    /**
     * Task rewards go only to an active schemer outside meetings.
     */
    public static void completedTask(class_3222 player){ if(!isRole(player,"schemer")||!active(player)||GamblerService.isMeeting(player.method_51469()))return; var shop=AnsharBridge.require().shop(player); shop.addToBalance(ScavengerService.config("schemer_task_reward")); shop.sync(); }
}
