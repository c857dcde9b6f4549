/*
 * Adapts the StarRailExpress and Harpymodloader APIs to the GameBridge interface, so the rest of
 * the mod can handle roles, modifiers, per-player components, items, bodies and round state
 * without touching those types directly. Raw roles and modifiers become SreRole and SreModifier
 * wrappers through wrap and the caches below. unwrap reverses that, and most methods taking a
 * BridgeRole pass it through unwrap, which throws on a role this bridge never produced. Per-player
 * and per-world views are new thin wrappers over the component fetched at call time. The static
 * map functions translate status, win and mood enums in both directions.
 */
package net.welbero.anshar.bridge.sre;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.AutoStartComponent;
import io.wifi.starrailexpress.cca.SREAbilityPlayerComponent;
import io.wifi.starrailexpress.cca.SREArmorPlayerComponent;
import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.cca.SREGameTimeComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerMoodComponent;
import io.wifi.starrailexpress.cca.SREPlayerNoteComponent;
import io.wifi.starrailexpress.cca.SREPlayerPoisonComponent;
import io.wifi.starrailexpress.cca.SREPlayerPsychoComponent;
import io.wifi.starrailexpress.cca.SREPlayerShopComponent;
import io.wifi.starrailexpress.content.block_entity.SmallDoorBlockEntity;
import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;
import io.wifi.starrailexpress.event.AllowPlayerDeathWithKiller;
import io.wifi.starrailexpress.game.GameConstants;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.index.TMMEntities;
import io.wifi.starrailexpress.index.TMMItems;
import io.wifi.starrailexpress.index.TMMParticles;
import io.wifi.starrailexpress.index.TMMSounds;
import io.wifi.starrailexpress.index.tag.TMMItemTags;
import io.wifi.starrailexpress.util.ShopEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.welbero.anshar.IdentityService;
import net.welbero.anshar.RoleCombatRules;
import net.welbero.anshar.ShopDelivery;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeModifier;
import net.welbero.anshar.bridge.BridgeModifierSpec;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeMoodType;
import net.welbero.anshar.bridge.BridgeNote;
import net.welbero.anshar.bridge.BridgePlatform;
import net.welbero.anshar.bridge.BridgePoison;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.BodyInteractionState;
import net.welbero.anshar.sre.AnsharSreRole;
import net.welbero.anshar.sre.SreCompatibility;
import net.welbero.anshar.sre.SreSpecialGameModes;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.component.WorldModifierComponent;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.events.ModdedRoleRemoved;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.SREModifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link GameBridge} implementation backed by StarRailExpress.
 */
public final class SREBridge implements GameBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar-sre");
    // Wrappers are cached so each raw role always maps to the same BridgeRole instance.
    private final HashMap<SRERole, BridgeRole> wrappedRoles = new HashMap<>();
    /**
     * Secondary index of the same wrappers, keyed by role identifier and filled only by wrap.
     * unwrap falls back to it when handed a BridgeRole that is not an SreRole but shares an id
     * with a role already wrapped. If two raw roles report the same identifier, the later wrap
     * replaces the earlier entry.
     */
    private final HashMap<class_2960, BridgeRole> rolesById = new HashMap<>();
    /**
     * Modifier wrappers keyed by raw modifier, filled by registerModifier and lazily by
     * getModifier, so repeated lookups of one raw modifier return the same SreModifier.
     */
    private final HashMap<SREModifier, BridgeModifier> wrappedModifiers = new HashMap<>();

    /**
     * Resolves the active bridge through AnsharBridge.require and narrows it. Throws
     * IllegalStateException naming the actual class when a different GameBridge implementation is
     * active.
     */
    public static SREBridge instance() {
        GameBridge bridge = AnsharBridge.require();
        if (bridge instanceof SREBridge sre) return sre;
        throw new IllegalStateException("Active bridge is " + bridge.getClass().getName() + ", not SREBridge");
    }

    public SRERole raw(BridgeRole role) {
        return unwrap(role);
    }

    public BridgeRole wrapRole(SRERole role) {
        return wrap(role);
    }

    public BridgePlatform platform() {
        return BridgePlatform.STARRAILEXPRESS;
    }

    public BridgeRole registerRole(BridgeRoleSpec spec) {
        // Registers an AnsharSreRole built from the spec with TMMRoles and wraps whatever TMMRoles
        // returns, so the result is the cached wrapper for that raw role.
        SRERole raw = TMMRoles.registerRole(new AnsharSreRole(spec));
        return wrap(raw);
    }

    @Override
    public BridgeRole getRole(class_2960 id) {
        // Unknown ids give null rather than a wrapper.
        SRERole raw = TMMRoles.getRole(id);
        return raw == null ? null : wrap(raw);
    }

    public List<BridgeRole> registeredRoles() {
        // Wraps every role in TMMRoles.ROLES, which fills both role caches as a side effect; the
        // list is rebuilt on each call.
        return TMMRoles.ROLES.values().stream().map(this::wrap).toList();
    }

    public int remainingRoundTicks(class_1937 world) {
        return SREGameTimeComponent.KEY.get(world).getTime();
    }

    public void limitRoundTime(class_1937 world, int ticks) {
        // Only ever shortens the timer. With 2400 ticks left and ticks 1200, the time becomes 1200
        // and is synced; with 600 left, nothing changes and no sync is sent. A negative ticks
        // value is clamped to 0.
        SREGameTimeComponent timer = SREGameTimeComponent.KEY.get(world);
        if (timer.getTime() > ticks) {
            timer.setTime(Math.max(0, ticks));
            timer.sync();
        }
    }

    public class_1263 corpseInventory(class_1297 body) {
        // Returns null for any entity that is not a PlayerBodyEntity.
        return body instanceof PlayerBodyEntity corpse
                ? corpse.getComponent().getCorpseInventory()
                : null;
    }

    public int corpseItemPrice(class_1799 stack) {
        // Keeps killer-shop entries whose stack passes method_31574 against the given stack's
        // method_7909 value. It divides each entry price by that entry stack's method_7947 value,
        // floored at 1 to avoid division by zero, and takes the minimum. An entry priced 100 with
        // a method_7947 of 4 gives 25, and beside an entry giving 30 the result is 25. Integer
        // division truncates, and -1 means no entry matched.
        return SreCompatibility.killerShop(null).stream()
                .filter(entry -> entry.stack().method_31574(stack.method_7909()))
                .mapToInt(entry -> entry.price() / Math.max(1, entry.stack().method_7947()))
                .min()
                .orElse(-1);
    }

    public void executeDeathNote(class_1657 victim, class_1657 attacker, class_2960 reason) {
        // The kill happens only when IdentityService.authorizedNote accepts the victim and
        // attacker pair; otherwise the call does nothing and reports nothing. On this path
        // dropItems is always true.
        if (IdentityService.authorizedNote(victim, attacker)) {
            GameUtils.forceKillPlayer(victim, true, attacker, reason);
        }
    }

    /**
     * These fixed roles go through wrap so they are the same instances as the wrappers produced
     * elsewhere.
     */
    public BridgeRole civilian() { return wrap(TMMRoles.CIVILIAN); }

    public BridgeRole vigilante() { return wrap(TMMRoles.VIGILANTE); }

    public BridgeRole killer() { return wrap(TMMRoles.KILLER); }

    public BridgeRole looseEnd() { return wrap(TMMRoles.LOOSE_END); }

    public void setRoleMaximum(BridgeRole role, int max) {
        Harpymodloader.setRoleMaximum(unwrap(role), max);
    }

    BridgeRole wrap(SRERole raw) {
        // Creates and records a wrapper the first time a raw role is seen and returns that same
        // instance afterwards. Identity matters because SreRole does not override equals, so
        // collection checks such as isKillerSidedNeutral only succeed when the caller holds the
        // cached wrapper.
        BridgeRole cached = wrappedRoles.get(raw);
        if (cached == null) {
            cached = new SreRole(raw);
            wrappedRoles.put(raw, cached);
            rolesById.put(raw.identifier(), cached);
        }
        return cached;
    }

    SRERole unwrap(BridgeRole role) {
        // Direct path for wrappers made here. The id fallback below covers other BridgeRole
        // objects whose id matches an already wrapped role. Roles that were never wrapped cannot
        // be resolved, even if TMMRoles knows them, and produce IllegalArgumentException.
        if (role instanceof SreRole sreRole) return sreRole.raw;
        BridgeRole known = rolesById.get(role.id());
        if (known instanceof SreRole knownSreRole) return knownSreRole.raw;
        throw new IllegalArgumentException("BridgeRole " + role.id() + " was not created by SREBridge");
    }

    public void assignRoleSilently(class_3222 player, BridgeRole role) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(player.method_37908());
        // unwrap runs before addRole, so a foreign role throws without touching the game
        // component. The event fired afterwards is ModdedRoleAssigned.EVENT, while handlers added
        // through onRoleAssigned are registered on SRE_EVENT.
        SRERole raw = unwrap(role);
        game.addRole(player, raw);
        // Notify modded-role listeners of the assignment.
        ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, raw);
    }

    @Override
    public BridgeWorld world(class_1937 world) {
        // Each call builds a new SreWorld, which captures the world's game component at
        // construction.
        return new SreWorld(world);
    }

    @Override
    public void killPlayer(class_1657 victim, boolean dropItems, class_1657 attacker, class_2960 reason) {
        // Players flagged as expiring by IdentityService, or whose death RoleCombatRules marks as
        // command-authorized, go through GameUtils.forceKillPlayer. Everyone else takes
        // GameUtils.killPlayer with the same arguments.
        if (IdentityService.isExpiring(victim) || RoleCombatRules.commandAuthorized(victim)) {
            GameUtils.forceKillPlayer(victim, dropItems, attacker, reason);
        } else {
            GameUtils.killPlayer(victim, dropItems, attacker, reason);
        }
    }

    public void clearNativeArmor(class_1657 player) {
        // Zeroes both armour counters, syncing each component right after its write, then hands
        // off to SreCompatibility.clearWeakArmor.
        SREPlayerPsychoComponent psycho = SREPlayerPsychoComponent.KEY.get(player);
        psycho.setArmour(0);
        psycho.sync();
        SREArmorPlayerComponent armor = SREArmorPlayerComponent.KEY.get(player);
        armor.armor = 0;
        armor.sync();
        SreCompatibility.clearWeakArmor(player);
    }

    @Override
    public boolean isPlayerAliveAndSurvival(class_1657 player) {
        return GameUtils.isPlayerAliveAndSurvival(player);
    }

    @Override
    public boolean isPlayerEliminated(class_1657 player) {
        return GameUtils.isPlayerEliminated(player);
    }

    public boolean isPlayerSpectatingOrCreative(class_1657 player) {
        // Spectator status comes from GameUtils; the second operand is the player's own
        // method_7337 check.
        return GameUtils.isPlayerSpectator(player) || player.method_7337();
    }

    public void resetRoundTime(class_1937 world) {
        // Resets the AutoStartComponent countdown to its startTime, not the SREGameTimeComponent
        // that remainingRoundTicks and limitRoundTime use.
        AutoStartComponent component = AutoStartComponent.KEY.get(world);
        component.setTime(component.startTime);
        component.sync();
    }

    public boolean shouldDropOnDeath(class_1799 stack, class_1657 player) {
        // Decides on the stack alone; the player argument is not consulted.
        return GameUtils.shouldDropOnDeath(stack);
    }

    public void setRoundEndData(class_1937 world, List<class_3222> players, BridgeWinStatus status) {
        // The bridge win status is converted with mapWin before it is stored alongside the given
        // player list.
        SREGameRoundEndComponent.KEY.get(world).setRoundEndData(players, mapWin(status));
    }

    public boolean didWin(class_1937 world, UUID uuid) {
        return SREGameRoundEndComponent.KEY.get(world).didWin(uuid);
    }

    public void finishRound(class_3218 world, List<class_3222> winners, BridgeWinStatus status) {
        // Records round-end data for every player currently in the world, copied into a new list,
        // under the given status. That data is written before GameUtils.stopGame runs.
        setRoundEndData(world, new ArrayList<>(world.method_18456()), status);
        GameUtils.stopGame(world);
    }

    public BridgeWinStatus getWinStatus(class_1937 world) {
        // NOT_MODIFY and any unlisted SRE status read back as NONE through mapWin.
        return mapWin(SREGameRoundEndComponent.KEY.get(world).getWinStatus());
    }

    public BridgeModifier registerModifier(BridgeModifierSpec spec) {
        // The role lists in the spec are converted with unwrap, so a restriction naming a role
        // this bridge never wrapped throws before anything is registered.
        SREModifier raw = HMLModifiers.registerModifier(SreCompatibility.modifier(
                spec.id(),
                spec.color(),
                spec.cannotBeAppliedTo().stream().map(this::unwrap).toList(),
                spec.canOnlyBeAppliedTo().stream().map(this::unwrap).toList(),
                spec.killerOnly(),
                spec.civilianOnly()));
        // A new wrapper is stored even if one already existed for this raw modifier, replacing the
        // earlier cache entry.
        SreModifier wrapped = new SreModifier(raw);
        wrappedModifiers.put(raw, wrapped);
        return wrapped;
    }

    public BridgeModifier getModifier(class_2960 id) {
        SREModifier raw = HMLModifiers.getModifier(id);
        if (raw == null) return null;
        // Unknown ids give null; otherwise the cached wrapper is reused, or created once.
        return wrappedModifiers.computeIfAbsent(raw, SreModifier::new);
    }

    public boolean hasModifier(class_3222 player, BridgeModifier modifier) {
        // Unlike unwrap, there is no id fallback. Only SreModifier instances are accepted, and
        // anything else raises IllegalArgumentException.
        if (modifier instanceof SreModifier sreModifier) {
            return WorldModifierComponent.getInstance(player.method_37908()).isModifier(player, sreModifier.raw);
        }
        throw new IllegalArgumentException(
                "BridgeModifier " + modifier.id() + " was not created by SREBridge");
    }

    public BridgeShop shop(class_3222 player) {
        // Each of these accessors returns a new wrapper around the component fetched now; the
        // wrapper holds nothing but that reference.
        return new SreShop(SREPlayerShopComponent.KEY.get(player));
    }

    @Override
    public BridgeMood mood(class_3222 player) {
        return new SreMood(SREPlayerMoodComponent.KEY.get(player));
    }

    public BridgePoison poison(class_3222 player) {
        return new SrePoison(SREPlayerPoisonComponent.KEY.get(player));
    }

    public BridgeNote note(class_3222 player) {
        return new SreNote(SREPlayerNoteComponent.KEY.get(player));
    }

    public boolean isNativeFrenzy(class_1657 player) {
        // Any positive psycho tick count counts as frenzy; zero or negative does not.
        return SREPlayerPsychoComponent.KEY.get(player).getPsychoTicks() > 0;
    }

    @Override
    public BridgeAbility ability(class_1657 player) {
        return new SreAbility(SREAbilityPlayerComponent.KEY.get(player));
    }

    public class_1792 revolver() {
        return TMMItems.REVOLVER;
    }

    @Override
    public class_1792 knife() {
        return TMMItems.KNIFE;
    }

    public class_1792 bat() {
        return TMMItems.BAT;
    }

    public boolean isSpringtrapMode(class_1937 world) {
        return SreSpecialGameModes.isSpringtrapMode(world);
    }

    public boolean breakDoorAt(class_1937 world, class_2338 pos) {
        return false;
    }

    @Override
    public class_1792 key() {
        return TMMItems.KEY;
    }

    public class_1792 letter() {
        return TMMItems.LETTER;
    }

    public class_1792 grenade() {
        return TMMItems.GRENADE;
    }

    public class_1792 firecracker() {
        return TMMItems.FIRECRACKER;
    }

    public class_1792 lockpick() {
        return TMMItems.LOCKPICK;
    }

    public class_1792 crowbar() {
        return TMMItems.CROWBAR;
    }

    public boolean pryDoor(class_3222 player, class_1268 hand, class_3965 hit) {
        class_1937 world = player.method_37908();
        // Checks the block entity at the hit position first. If that is not a
        // SmallDoorBlockEntity, it checks the one at the method_10074 position derived from it.
        class_2586 entity = world.method_8321(hit.method_17777());
        if (!(entity instanceof SmallDoorBlockEntity)) {
            entity = world.method_8321(hit.method_17777().method_10074());
        }
        // Prying proceeds only for a door not yet blasted, and only when neither the crowbar item
        // nor the item in the given hand passes the player's method_7357 check. Any failed
        // condition returns false with no side effects.
        if (entity instanceof SmallDoorBlockEntity door
                && !door.isBlasted()
                && !player.method_7357().method_7904(crowbar())
                && !player.method_7357().method_7904(player.method_5998(hand).method_7909())) {
            // The crowbar's own method_7884 runs with a context built from this player, hand and
            // hit, whatever item the hand actually holds. The result is read back from the door,
            // so true means the action left it blasted.
            crowbar().method_7884(new class_1838(player, hand, hit));
            return door.isBlasted();
        }
        return false;
    }

    public class_1792 bodyBag() {
        return TMMItems.BODY_BAG;
    }

    public class_1792 blackout() {
        return TMMItems.BLACKOUT;
    }

    public class_1792 noteItem() {
        return TMMItems.NOTE;
    }

    public class_1792 derringer() {
        return TMMItems.DERRINGER;
    }

    public class_1792 defenseVial() {
        return TMMItems.DEFENSE_VIAL;
    }

    public class_3414 shopBuySound() {
        return TMMSounds.UI_SHOP_BUY;
    }

    @Override
    public class_2960 deathReason(BridgeDeathReason reason) {
        // The switch expression has no default, so adding a BridgeDeathReason constant fails
        // compilation until a case is added here. GUN maps to GUN_SHOT; every other case shares
        // its name.
        return switch (reason) {
            case GENERIC -> GameConstants.DeathReasons.GENERIC;
            case KNIFE -> GameConstants.DeathReasons.KNIFE;
            case GUN -> GameConstants.DeathReasons.GUN_SHOT;
            case BAT -> GameConstants.DeathReasons.BAT;
            case GRENADE -> GameConstants.DeathReasons.GRENADE;
            case POISON -> GameConstants.DeathReasons.POISON;
            case VOODOO -> GameConstants.DeathReasons.VOODOO;
            case FELL_OUT_OF_TRAIN -> GameConstants.DeathReasons.FELL_OUT_OF_TRAIN;
        };
    }

    public void stripDefenses(class_1657 player) {
    }

    public Object shopEntry(class_1799 stack, int price, String type) {
        // type must be an exact constant name of dev.doctor4t.wathe.util.ShopEntry.Type, otherwise
        // Enum.valueOf throws IllegalArgumentException. The entry is returned as Object.
        return new ShopEntry(stack, price, dev.doctor4t.wathe.util.ShopEntry.Type.valueOf(type));
    }

    public Object directShopEntry(class_1799 stack, int price, String type) {
        // Overrides onBuy so a purchase goes through ShopDelivery.insert with the entry's own
        // stack, returning its result.
        return new ShopEntry(stack, price, dev.doctor4t.wathe.util.ShopEntry.Type.valueOf(type)) {
            public boolean onBuy(class_1657 player) {
                return ShopDelivery.insert(player, stack());
            }
        };
    }

    public Object shopEntryWithBuy(class_1799 stack, int price, String type,
            Predicate<class_1657> onBuy) {
        // The purchase result is whatever the supplied predicate returns for the buying player.
        return new ShopEntry(stack, price, dev.doctor4t.wathe.util.ShopEntry.Type.valueOf(type)) {
            public boolean onBuy(class_1657 player) { return onBuy.test(player); }
        };
    }

    public boolean isGun(class_1799 stack) {
        return stack.method_31573(TMMItemTags.GUNS);
    }

    public class_1299<?> playerBodyType() {
        return TMMEntities.PLAYER_BODY;
    }

    public void discardBodies(class_3218 world, Set<UUID> owners) {
        // Selects only bodies whose owner UUID is non-null and contained in owners, and passes
        // each one to method_31472. An empty owners set selects nothing.
        for (PlayerBodyEntity body : world.method_18198(TMMEntities.PLAYER_BODY,
                candidate -> candidate.getPlayerUuid() != null && owners.contains(candidate.getPlayerUuid()))) {
            body.method_31472();
        }
    }

    @Override
    public boolean isPlayerBody(class_1297 entity) {
        return entity instanceof PlayerBodyEntity;
    }

    public UUID bodyOwner(class_1297 body) {
        return body instanceof PlayerBodyEntity playerBody ? playerBody.getPlayerUuid() : null;
    }

    public boolean isBodyVultured(class_1297 body) {
        // The vultured and investigated flags live on Anshar's BodyInteractionState component
        // attached to the body, and the mark methods only ever set them to true.
        return BodyInteractionState.KEY.get(body).anshar$isVultured();
    }

    @Override
    public void markBodyVultured(class_1297 body) {
        BodyInteractionState.KEY.get(body).anshar$setVultured(true);
    }

    public boolean isBodyInvestigated(class_1297 body) {
        return BodyInteractionState.KEY.get(body).anshar$isInvestigated();
    }

    public void markBodyInvestigated(class_1297 body) {
        BodyInteractionState.KEY.get(body).anshar$setInvestigated(true);
    }

    public boolean hasBodyNear(class_1937 world, class_238 box, UUID uuid) {
        // uuid must be non-null because equals is called on it; bodies with a null owner simply
        // fail the match.
        return !world.method_18023(TMMEntities.PLAYER_BODY, box, body -> uuid.equals(body.getPlayerUuid())).isEmpty();
    }

    public class_238 playAreaOrNull(class_1937 world) {
        return null;
    }

    public class_3414 grenadeExplodeSound() {
        return TMMSounds.ITEM_GRENADE_EXPLODE;
    }

    public class_3414 grenadeThrowSound() {
        return TMMSounds.ITEM_GRENADE_THROW;
    }

    public class_2394 bigExplosionParticle() {
        return TMMParticles.BIG_EXPLOSION;
    }

    /** Converts minutes and seconds to game ticks (20 per second). */
    public int getInTicks(int minutes, int seconds) {
        // For example, 2 minutes 30 seconds gives 2*60*20 + 30*20 = 2400 + 600 = 3000 ticks.
        return minutes * 60 * 20 + seconds * 20;
    }

    public Iterable<class_1792> cooldownItems() {
        // Returns the key set view of GameConstants.ITEM_COOLDOWNS, so it reflects that map rather
        // than a snapshot.
        return GameConstants.ITEM_COOLDOWNS.keySet();
    }

    @Override
    public class_5250 roleName(BridgeRole role) {
        return Harpymodloader.getRoleName(unwrap(role));
    }

    public boolean isKillerSidedNeutral(BridgeRole role) {
        // Membership uses the collection's equality, which for SreRole is identity, so the role
        // must be the cached wrapper from this bridge.
        return AnsharRolesBridge.KILLER_SIDED_NEUTRALS.contains(role);
    }

    public void onRoleAssigned(BiConsumer<class_3222, BridgeRole> handler) {
        // Each raw role from the event is wrapped first, so handlers receive the cached wrapper
        // instance.
        ModdedRoleAssigned.SRE_EVENT.register((player, role) -> handler.accept(player, wrap(role)));
    }

    public void onRoleRemoved(BiConsumer<class_3222, BridgeRole> handler) {
        ModdedRoleRemoved.SRE_EVENT.register((player, role) -> {
            // Events whose player is not a class_3222 are dropped without calling the handler.
            if (player instanceof class_3222 server) handler.accept(server, wrap(role));
        });
    }

    public void onAllowPlayerDeath(AllowDeath handler) {
        // The handler's answer is returned directly as the event result.
        AllowPlayerDeathWithKiller.EVENT.register((victim, killer, reason) -> handler.allow(victim, killer, reason));
    }

    public void onAllowPlayerPunching(AllowPunching handler) {
        // No punching hook is registered on SRE.
    }

    public void onShouldDropOnDeath(DropGate handler) {
        // No drop-on-death hook is registered on SRE.
    }

    /**
     * Holds one raw role in a final field and reads it on every query, caching nothing. It is
     * static because it needs no bridge state.
     */
    private static final class SreRole implements BridgeRole {
        final SRERole raw;

        SreRole(SRERole raw) { this.raw = raw; }

        @Override
        public class_2960 id() {
            return raw.identifier();
        }

        @Override
        public int color() {
            return raw.color();
        }

        @Override
        public boolean isInnocent() {
            return raw.isInnocent();
        }

        @Override
        public boolean canUseKiller() {
            return raw.canUseKiller();
        }

        public boolean isVigilante() {
            return raw.isVigilanteTeam();
        }

        @Override
        public BridgeMoodType moodType() {
            // Any mood type other than FAKE is reported as REAL.
            return raw.getMoodType() == SRERole.MoodType.FAKE ? BridgeMoodType.FAKE : BridgeMoodType.REAL;
        }

        public int maxSprintTime() {
            return raw.getMaxSprintTime();
        }

        @Override
        public boolean canSeeTime() {
            return raw.canSeeTime();
        }
    }

    /**
     * Non-static so it can reach the bridge's wrap and unwrap, and through them the shared caches.
     */
    private final class SreWorld implements BridgeWorld {
        private final SREGameWorldComponent game;

        SreWorld(class_1937 world) {
            this.game = SREGameWorldComponent.getInstance(world);
        }

        public boolean isRunning() {
            return game.isRunning();
        }

        @Override
        public BridgeGameStatus gameStatus() {
            return mapStatus(game.getGameStatus());
        }

        public void setGameStatus(BridgeGameStatus status) {
            game.setGameStatus(mapStatus(status));
        }

        @Override
        public BridgeRole getRole(class_1657 player) {
            // A null raw role comes back as null; any other role goes through wrap.
            SRERole role = game.getRole(player);
            return role == null ? null : wrap(role);
        }

        public BridgeRole getRole(UUID uuid) {
            SRERole role = game.getRole(uuid);
            return role == null ? null : wrap(role);
        }

        @Override
        public boolean isRole(class_1657 player, BridgeRole role) {
            // A null role returns false instead of throwing, but a non-null foreign role still
            // throws from unwrap.
            return role != null && game.isRole(player, SREBridge.this.unwrap(role));
        }

        public boolean isRole(UUID uuid, BridgeRole role) {
            return role != null && game.isRole(uuid, SREBridge.this.unwrap(role));
        }

        public Map<UUID, BridgeRole> getRoles() {
            // Copies into a new LinkedHashMap in the component's iteration order, so changes to
            // the returned map do not reach the game component.
            LinkedHashMap<UUID, BridgeRole> out = new LinkedHashMap<>();
            game.getRoles().forEach((uuid, role) -> out.put(uuid, wrap(role)));
            return out;
        }

        @Override
        public void addRole(class_1657 player, BridgeRole role) {
            // Unlike assignRoleSilently, this adds the role without firing
            // ModdedRoleAssigned.EVENT.
            game.addRole(player, SREBridge.this.unwrap(role));
        }

        public List<UUID> getAllKillerTeamPlayers() {
            return game.getAllKillerTeamPlayers();
        }

        public List<UUID> getAllWithRole(BridgeRole role) {
            return game.getAllWithRole(SREBridge.this.unwrap(role));
        }

        @Override
        public boolean isInnocent(class_1657 player) {
            return game.isInnocent(player);
        }

        public boolean canUseKillerFeatures(class_1657 player) {
            // Answers through the component's roleWorldComponent rather than the game component
            // itself.
            return game.roleWorldComponent.canUseKillerFeatures(player);
        }
    }

    /**
     * Non-static so the role lists can be mapped through the bridge's wrap, yielding cached
     * wrappers.
     */
    private final class SreModifier implements BridgeModifier {
        final SREModifier raw;

        SreModifier(SREModifier raw) { this.raw = raw; }

        @Override
        public class_2960 id() {
            return raw.identifier();
        }

        public int color() {
            return raw.color();
        }

        public List<BridgeRole> canOnlyBeAppliedTo() {
            // Each call builds a fresh list from the raw modifier's field.
            return raw.canOnlyBeAppliedTo.stream().map(SREBridge.this::wrap).toList();
        }

        public List<BridgeRole> cannotBeAppliedTo() {
            return raw.cannotBeAppliedTo.stream().map(SREBridge.this::wrap).toList();
        }

        public boolean killerOnly() {
            return raw.killerOnly;
        }

        public boolean civilianOnly() {
            return raw.civilianOnly;
        }
    }

    /**
     * balance reads the component's field directly, writes go through the component's methods, and
     * sync() is a separate call.
     */
    private static final class SreShop implements BridgeShop {
        private final SREPlayerShopComponent raw;

        SreShop(SREPlayerShopComponent raw) { this.raw = raw; }

        public int balance() {
            return raw.balance;
        }

        public void setBalance(int value) {
            raw.setBalance(value);
        }

        public void addToBalance(int value) {
            raw.addToBalance(value);
        }

        public void sync() {
            raw.sync();
        }
    }

    private static final class SreMood implements BridgeMood {
        private final SREPlayerMoodComponent raw;

        SreMood(SREPlayerMoodComponent raw) { this.raw = raw; }

        public float mood() {
            return raw.getMood();
        }

        @Override
        public void setMood(float value) {
            raw.setMood(value);
        }

        public boolean isLowerThanMid() {
            return raw.isLowerThanMid();
        }

        public boolean isLowerThanDepressed() {
            return raw.isLowerThanDepressed();
        }

        public void sync() {
            raw.sync();
        }
    }

    private static final class SrePoison implements BridgePoison {
        private final SREPlayerPoisonComponent raw;

        SrePoison(SREPlayerPoisonComponent raw) { this.raw = raw; }

        public int poisonTicks() {
            // Both getters read the component's fields directly, while reset delegates to the
            // component's clear.
            return raw.poisonTicks;
        }

        public UUID poisoner() {
            return raw.poisoner;
        }

        public void setPoisonTicks(int ticks, UUID poisoner) {
            raw.setPoisonTicks(ticks, poisoner);
        }

        public void reset() {
            raw.clear();
        }

        public void sync() {
            raw.sync();
        }
    }

    private static final class SreNote implements BridgeNote {
        private final SREPlayerNoteComponent raw;

        SreNote(SREPlayerNoteComponent raw) { this.raw = raw; }

        public String[] text() {
            // Returns the component's array itself, so edits to it change the stored note text.
            return raw.text;
        }

        public boolean written() {
            return raw.written;
        }

        public void setText(String[] text) {
            // Stores the caller's array reference, so the caller and component then share one
            // array. These direct field writes issue no sync call of their own.
            raw.text = text;
        }

        public void setWritten(boolean written) {
            raw.written = written;
        }

        public void setNote(String text1, String text2, String text3, String text4) {
            raw.setNote(text1, text2, text3, text4);
        }

        public void sync() {
            raw.sync();
        }
    }

    private static final class SreAbility implements BridgeAbility {
        private final SREAbilityPlayerComponent raw;

        SreAbility(SREAbilityPlayerComponent raw) { this.raw = raw; }

        @Override
        public int cooldown() {
            return raw.cooldown;
        }

        public void setCooldown(int ticks) {
            raw.setCooldown(ticks);
        }

        public void sync() {
            raw.sync();
        }
    }

    static BridgeGameStatus mapStatus(SREGameWorldComponent.GameStatus status) {
        // Matches on the constant's name, so STARTING and INITIATING both fold into STARTING, and
        // any other name throws IllegalStateException. Because of this folding, INITIATING does
        // not survive a round trip through the reverse mapping.
        return switch (status.name()) {
            case "INACTIVE" -> BridgeGameStatus.INACTIVE;
            case "STARTING", "INITIATING" -> BridgeGameStatus.STARTING;
            case "ACTIVE" -> BridgeGameStatus.ACTIVE;
            case "STOPPING" -> BridgeGameStatus.STOPPING;
            default -> throw new IllegalStateException("Unsupported SRE game status: " + status);
        };
    }

    static SREGameWorldComponent.GameStatus mapStatus(BridgeGameStatus status) {
        // Exhaustive over BridgeGameStatus; STARTING always maps back to SRE STARTING.
        return switch (status) {
            case INACTIVE -> SREGameWorldComponent.GameStatus.INACTIVE;
            case STARTING -> SREGameWorldComponent.GameStatus.STARTING;
            case ACTIVE -> SREGameWorldComponent.GameStatus.ACTIVE;
            case STOPPING -> SREGameWorldComponent.GameStatus.STOPPING;
        };
    }

    static BridgeWinStatus mapWin(GameUtils.WinStatus status) {
        return switch (status) {
            // NOT_MODIFY collapses to NONE, and the default branch also sends any other constant
            // to NONE.
            case NONE, NOT_MODIFY -> BridgeWinStatus.NONE;
            case KILLERS -> BridgeWinStatus.KILLERS;
            case PASSENGERS -> BridgeWinStatus.PASSENGERS;
            case TIME -> BridgeWinStatus.TIME;
            case LOOSE_END -> BridgeWinStatus.LOOSE_END;
            default -> BridgeWinStatus.NONE;
        };
    }

    static GameUtils.WinStatus mapWin(BridgeWinStatus status) {
        // No BridgeWinStatus maps to NOT_MODIFY, so a value read through getWinStatus and written
        // back loses that distinction.
        return switch (status) {
            case NONE -> GameUtils.WinStatus.NONE;
            case KILLERS -> GameUtils.WinStatus.KILLERS;
            case PASSENGERS -> GameUtils.WinStatus.PASSENGERS;
            case TIME -> GameUtils.WinStatus.TIME;
            case LOOSE_END -> GameUtils.WinStatus.LOOSE_END;
        };
    }

    static SRERole.MoodType mapMood(BridgeMoodType mood) {
        // Everything other than FAKE, including null, becomes REAL.
        return mood == BridgeMoodType.FAKE ? SRERole.MoodType.FAKE : SRERole.MoodType.REAL;
    }
}
