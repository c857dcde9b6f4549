/*
 * Adapts the Wathe game engine and its companion libraries to the platform-neutral GameBridge
 * interface, so callers can work with roles, modifiers, rounds, bodies, doors, shop entries and
 * per-player state without using Wathe types. Raw Wathe roles and modifiers are wrapped lazily and
 * cached, so the same raw object yields the same wrapper and a wrapper can be unwrapped back when
 * calling into Wathe. World and player state is fetched through component keys on each call. Small
 * wrapper classes hold one component reference and forward to it, and most expose sync() so the
 * caller decides when changes are pushed. Switch-based mappers at the end translate enum values
 * one-to-one in both directions.
 */
package net.welbero.anshar.bridge.wathe;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.api.event.AllowPlayerDeath;
import dev.doctor4t.wathe.api.event.AllowPlayerPunching;
import dev.doctor4t.wathe.api.event.ShouldDropOnDeath;
import dev.doctor4t.wathe.block_entity.DoorBlockEntity;
import dev.doctor4t.wathe.cca.AutoStartComponent;
import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameTimeComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.MapVariablesWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerNoteComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;
import dev.doctor4t.wathe.cca.PlayerPsychoComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheEntities;
import dev.doctor4t.wathe.index.WatheItems;
import dev.doctor4t.wathe.index.WatheParticles;
import dev.doctor4t.wathe.index.WatheSounds;
import dev.doctor4t.wathe.index.tag.WatheItemTags;
import dev.doctor4t.wathe.util.ShopEntry;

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
import net.welbero.anshar.ScavengerService;
import net.welbero.anshar.SpringtrapGameMode;
import net.welbero.anshar.SpringtrapShieldFacade;
import net.welbero.anshar.bridge.AnsharBridge;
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
import net.welbero.anshar.component.BodyComponent;
import net.welbero.anshar.shop.DirectShopEntry;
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
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.component.WorldModifierComponent;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.events.ModdedRoleRemoved;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.Modifier;
import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.ModItems;
import org.agmas.noellesroles.Noellesroles;
import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;

/**
 * Wathe implementation of {@link GameBridge}; the active instance is obtained from
 * {@link AnsharBridge} and retrieved through {@link #instance()}.
 */
public final class WatheBridge implements GameBridge {

    /**
     * Cache from each raw Wathe role to its single wrapper. Only wrap fills it, and wrap keeps
     * rolesById in step, so both maps grow together and nothing here ever removes entries.
     */
    private final HashMap<Role, BridgeRole> wrappedRoles = new HashMap<>();
    /**
     * Identifier index over the same wrappers. getRole uses it for a fast lookup, and unwrap uses
     * it to resolve BridgeRole implementations that are not WatheRole instances. If two raw roles
     * share an identifier, the one wrapped later replaces the earlier entry.
     */
    private final HashMap<class_2960, BridgeRole> rolesById = new HashMap<>();
    /**
     * Wrapper cache for modifiers. registerModifier overwrites the entry for a newly registered
     * raw modifier, while getModifier creates an entry on first lookup.
     */
    private final HashMap<Modifier, BridgeModifier> wrappedModifiers = new HashMap<>();

    /**
     * The Wathe bridge; throws if the active bridge is not the Wathe one.
     */
    public static WatheBridge instance() {
        GameBridge b = AnsharBridge.require();
        // Fails fast and names the class of the active bridge, so Wathe-specific code running
        // under another platform reports the mismatch instead of failing later on a bad cast.
        if (b instanceof WatheBridge wathe) return wathe;
        throw new IllegalStateException("Active bridge is " + b.getClass().getName() + ", not WatheBridge");
    }

    // ---- Static convenience surface (delegates) ------------------------------------

    public static Role wathe(BridgeRole role) {
        // Static shortcut for code that holds a BridgeRole but needs the raw Wathe role. It
        // inherits the active-bridge check of instance() and the exception unwrap throws for
        // unknown roles.
        return instance().unwrap(role);
    }

    public static BridgeRole wrapRole(Role role) {
        return instance().wrap(role);
    }

    @Override public BridgePlatform platform() { return BridgePlatform.WATHE; }

    // ---- roles ----------------------------------------------------------------------

    /** Registers the role with Wathe, caches its wrapper and returns the raw Wathe role. */
    public Role registerRawRole(BridgeRoleSpec spec) {
        // A maxSprintTime of -1 means the civilian default is used, so the value is copied from
        // WatheRoles.CIVILIAN. Any other value, including 0, is passed through unchanged.
        int sprint = spec.maxSprintTime() == -1 ? WatheRoles.CIVILIAN.getMaxSprintTime() : spec.maxSprintTime();
        Role raw = WatheRoles.registerRole(new Role(spec.id(), spec.color(), spec.innocent(),
                spec.canUseKiller(), mapMood(spec.moodType()), sprint, spec.canSeeTime()));
        // Wrapping at registration puts the role into both caches at once, so getRole by id and
        // unwrap work for it before any player holds it.
        wrap(raw);
        return raw;
    }

    @Override
    public BridgeRole registerRole(BridgeRoleSpec spec) {
        // wrap finds the wrapper that registerRawRole already cached, so this returns that same
        // object and no second wrapper is created.
        return wrap(registerRawRole(spec));
    }

    @Override
    public BridgeRole getRole(class_2960 id) {
        // The id cache is checked first. On a miss, WatheRoles.ROLES is scanned and the match is
        // wrapped, which caches it, so a role registered directly with Wathe is found by id from
        // then on. Returns null when no role has the identifier.
        BridgeRole cached = rolesById.get(id);
        if (cached != null) return cached;
        for (Role r : WatheRoles.ROLES) {
            if (r.identifier().equals(id)) return wrap(r);
        }
        return null;
    }

    @Override
    public List<BridgeRole> registeredRoles() {
        // Wraps every Wathe role on each call and caches any not seen before. The list built by
        // toList() is unmodifiable.
        return WatheRoles.ROLES.stream().map(this::wrap).toList();
    }

    @Override
    public int remainingRoundTicks(class_1937 world) {
        return GameTimeComponent.KEY.get(world).getTime();
    }

    @Override
    public void limitRoundTime(class_1937 world, int maxTicks) {
        // Only ever shortens the timer. If the remaining time is already at or below maxTicks,
        // nothing changes and no sync is sent. A negative limit clamps to 0: remaining 1200 with
        // maxTicks -5 sets 0.
        GameTimeComponent t = GameTimeComponent.KEY.get(world);
        if (t.getTime() > maxTicks) {
            t.setTime(Math.max(0, maxTicks));
            t.sync();
        }
    }

    @Override
    public class_1263 corpseInventory(class_1297 body) {
        // Returns null when body.method_37908() is not a class_3218. Otherwise ScavengerService
        // receives the owner UUID from bodyOwner, which is null for entities that are not a
        // PlayerBodyEntity.
        return body.method_37908() instanceof class_3218 world
                ? ScavengerService.corpse(world, bodyOwner(body)) : null;
    }

    @Override
    public int corpseItemPrice(class_1799 stack) {
        // Prices one item as the cheapest per-unit cost among the shop entries whose stack passes
        // method_31574 for stack.method_7909(). Each unit cost is the entry price divided by
        // entry.stack().method_7947(), using integer division with the divisor floored at 1. For
        // example, an entry of 4 at 150 gives 37, and an extra 1-count entry at 30 for the same
        // item makes the result 30. Returns -1 when no entry matches.
        return GameConstants.SHOP_ENTRIES.stream()
                .filter(entry -> entry.stack().method_31574(stack.method_7909()))
                .mapToInt(entry -> entry.price() / Math.max(1, entry.stack().method_7947()))
                .min()
                .orElse(-1);
    }

    @Override
    public void executeDeathNote(class_1657 victim, class_1657 writer, class_2960 deathReason) {
        // Proceeds only when IdentityService authorizes this writer for this victim; otherwise it
        // returns without any effect. clearNativeArmor runs before killPlayer, so the psycho
        // armour is already 0 when the kill is processed. A body is always spawned and the writer
        // is passed as killer.
        if (!IdentityService.authorizedNote(victim, writer)) return;
        clearNativeArmor(victim);
        GameFunctions.killPlayer(victim, true, writer, deathReason);
    }

    @Override public BridgeRole civilian() { return wrap(WatheRoles.CIVILIAN); }
    @Override public BridgeRole vigilante() { return wrap(WatheRoles.VIGILANTE); }
    @Override public BridgeRole killer() { return wrap(WatheRoles.KILLER); }
    @Override public BridgeRole looseEnd() { return wrap(WatheRoles.LOOSE_END); }

    @Override
    public void setRoleMaximum(BridgeRole role, int max) {
        // The role is unwrapped before reaching Harpymodloader, so a role unknown to this bridge
        // throws instead of setting a limit.
        Harpymodloader.setRoleMaximum(unwrap(role), max);
    }

    /**
     * The single place where WatheRole wrappers are created. It stores each new wrapper in both
     * caches, so lookups by raw role and by identifier return the same object.
     */
    BridgeRole wrap(Role raw) {
        BridgeRole cached = wrappedRoles.get(raw);
        if (cached == null) {
            cached = new WatheRole(raw);
            wrappedRoles.put(raw, cached);
            rolesById.put(raw.identifier(), cached);
        }
        return cached;
    }

    /**
     * A WatheRole is unwrapped directly. Any other BridgeRole is resolved by looking up its id in
     * rolesById, so a foreign implementation with a known id maps to the Wathe role of that id.
     * Throws IllegalArgumentException when the id was never wrapped here.
     */
    Role unwrap(BridgeRole role) {
        if (role instanceof WatheRole wr) return wr.raw;
        // Roles not wrapped here are resolved through their identifier.
        BridgeRole known = rolesById.get(role.id());
        if (known instanceof WatheRole wr) return wr.raw;
        throw new IllegalArgumentException("BridgeRole " + role.id() + " was not created by WatheBridge");
    }

    @Override
    public void assignRoleSilently(class_3222 player, BridgeRole role) {
        // Adds the role through the world component, then fires ModdedRoleAssigned itself, so
        // listeners registered through onRoleAssigned still run. Because the event fires after
        // addRole, those listeners see the player already holding the role.
        GameWorldComponent gc = GameWorldComponent.KEY.get(player.method_37908());
        Role raw = unwrap(role);
        gc.addRole(player, raw);
        ((ModdedRoleAssigned) ModdedRoleAssigned.EVENT.invoker()).assignModdedRole(player, raw);
    }

    // ---- delegates ------------------------------------------------------------------

    @Override
    public BridgeWorld world(class_1937 world) {
        // A new WatheWorld is built on every call, but it only holds the world's
        // GameWorldComponent, so it reads live state rather than a snapshot.
        return new WatheWorld(world);
    }

    @Override
    public void killPlayer(class_1657 player, boolean spawnBody, class_1657 killer, class_2960 deathReason) {
        GameFunctions.killPlayer(player, spawnBody, killer, deathReason);
    }

    @Override
    public void clearNativeArmor(class_1657 player) {
        // Zeroes the psycho armour and syncs at once, unlike stripDefenses, which calls no sync on
        // this component.
        PlayerPsychoComponent comp = PlayerPsychoComponent.KEY.get(player);
        comp.setArmour(0);
        comp.sync();
    }

    @Override
    public boolean isPlayerAliveAndSurvival(class_1657 player) {
        return GameFunctions.isPlayerAliveAndSurvival(player);
    }

    @Override
    public boolean isPlayerEliminated(class_1657 player) {
        return GameFunctions.isPlayerEliminated(player);
    }

    @Override
    public boolean isPlayerSpectatingOrCreative(class_1657 player) {
        return GameFunctions.isPlayerSpectatingOrCreative(player);
    }

    @Override
    public void resetRoundTime(class_1937 world) {
        // Rewinds the auto-start timer to its startTime and syncs. It touches AutoStartComponent,
        // not the GameTimeComponent that remainingRoundTicks and limitRoundTime use.
        AutoStartComponent comp = AutoStartComponent.KEY.get(world);
        comp.setTime(comp.startTime);
        comp.sync();
    }

    @Override
    public boolean shouldDropOnDeath(class_1799 stack, class_1657 player) {
        return GameFunctions.shouldDropOnDeath(stack, player);
    }

    @Override
    public void setRoundEndData(class_1937 world, List<class_3222> closers, BridgeWinStatus status) {
        GameRoundEndComponent.KEY.get(world)
                .setRoundEndData(closers, mapWin(status));
    }

    @Override
    public boolean didWin(class_1937 world, UUID player) {
        return GameRoundEndComponent.KEY.get(world).didWin(player);
    }

    @Override
    public void finishRound(class_3218 world, List<class_3222> closers, BridgeWinStatus status) {
        // Passes a copied ArrayList of closers to the round-end data and only then stops the game,
        // so the winners are recorded before stopGame runs.
        setRoundEndData(world, new ArrayList<>(closers), status);
        GameFunctions.stopGame(world);
    }

    @Override
    public BridgeWinStatus getWinStatus(class_1937 world) {
        return mapWin(GameRoundEndComponent.KEY.get(world).getWinStatus());
    }

    @Override
    public BridgeModifier registerModifier(BridgeModifierSpec spec) {
        // Both role lists are unwrapped before anything is registered, so an unknown role throws
        // and HMLModifiers never sees a partial modifier.
        ArrayList<Role> cannot = new ArrayList<>();
        for (BridgeRole r : spec.cannotBeAppliedTo()) cannot.add(unwrap(r));
        ArrayList<Role> only = new ArrayList<>();
        for (BridgeRole r : spec.canOnlyBeAppliedTo()) only.add(unwrap(r));
        Modifier raw = HMLModifiers.registerModifier(new Modifier(
                spec.id(), spec.color(), cannot, only, spec.killerOnly(), spec.civilianOnly()));
        WatheModifier wrapped = new WatheModifier(raw);
        // Replaces any earlier wrapper for this raw modifier, so later getModifier calls return
        // this same wrapper.
        wrappedModifiers.put(raw, wrapped);
        return wrapped;
    }

    @Override
    public BridgeModifier getModifier(class_2960 id) {
        // Linear scan of HMLModifiers.MODIFIERS by identifier. The first match is wrapped and
        // cached, and null means no modifier has that id.
        for (Modifier m : HMLModifiers.MODIFIERS) {
            if (m.identifier().equals(id)) {
                return wrappedModifiers.computeIfAbsent(m, raw -> new WatheModifier(raw));
            }
        }
        return null;
    }

    @Override
    public boolean hasModifier(class_3222 player, BridgeModifier modifier) {
        // Only WatheModifier wrappers are accepted. Unlike unwrap for roles, there is no fallback
        // by identifier, so any other BridgeModifier implementation throws.
        if (modifier instanceof WatheModifier wm) {
            return WorldModifierComponent.KEY.get(player.method_37908())
                    .isModifier(player, wm.raw);
        }
        throw new IllegalArgumentException("BridgeModifier " + modifier.id() + " was not created by WatheBridge");
    }

    @Override
    public BridgeShop shop(class_3222 player) {
        // This accessor and the three after it wrap the player's component anew on every call. The
        // wrappers keep no state of their own, so a discarded wrapper loses nothing.
        return new WatheShop(PlayerShopComponent.KEY.get(player));
    }

    @Override
    public BridgeMood mood(class_3222 player) {
        return new WatheMood(PlayerMoodComponent.KEY.get(player));
    }

    @Override
    public BridgePoison poison(class_3222 player) {
        return new WathePoison(PlayerPoisonComponent.KEY.get(player));
    }

    @Override
    public BridgeNote note(class_3222 player) {
        return new WatheNote(PlayerNoteComponent.KEY.get(player));
    }

    @Override
    public boolean isNativeFrenzy(class_1657 player) {
        // Counts as frenzy only while psycho ticks are above 0.
        return PlayerPsychoComponent.KEY.get(player).getPsychoTicks() > 0;
    }

    @Override
    public BridgeAbility ability(class_1657 player) {
        return new WatheAbility(AbilityPlayerComponent.KEY.get(player));
    }

    @Override
    public class_1792 revolver() { return WatheItems.REVOLVER; }

    @Override
    public boolean isSpringtrapMode(class_1937 world) {
        return SpringtrapGameMode.isActive(GameWorldComponent.KEY.get(world));
    }

    @Override
    public class_1792 knife() { return WatheItems.KNIFE; }

    @Override
    public class_1792 bat() { return WatheItems.BAT; }

    @Override
    public boolean breakDoorAt(class_1937 world, class_2338 pos) {
        // Looks for a DoorBlockEntity at pos and falls back to the position given by
        // pos.method_10074() when none is there. A missing door or an already blasted one returns
        // false and plays no sound. Otherwise the crowbar pry sound plays at pos with volume 2.5
        // and pitch 1, the door is blasted, and the method returns true.
        class_2586 be = world.method_8321(pos);
        DoorBlockEntity door = null;
        if (be instanceof DoorBlockEntity dbe) {
            door = dbe;
        } else {
            class_2586 other = world.method_8321(pos.method_10074());
            if (other instanceof DoorBlockEntity dbe) door = dbe;
        }
        if (door != null && !door.isBlasted()) {
            world.method_8396(null, pos, WatheSounds.ITEM_CROWBAR_PRY, class_3419.field_15245, 2.5f, 1f);
            door.blast();
            return true;
        }
        return false;
    }

    @Override
    public class_1792 key() { return WatheItems.KEY; }

    @Override
    public class_1792 letter() { return WatheItems.LETTER; }

    @Override
    public class_1792 grenade() { return WatheItems.GRENADE; }

    @Override
    public class_1792 firecracker() { return WatheItems.FIRECRACKER; }

    @Override
    public class_1792 lockpick() { return WatheItems.LOCKPICK; }

    @Override
    public class_1792 crowbar() { return WatheItems.CROWBAR; }

    @Override
    public boolean pryDoor(class_3222 player, class_1268 hand, class_3965 blockHitResult) {
        class_1937 world = player.method_37908();
        class_2586 be = world.method_8321(blockHitResult.method_17777());
        // Uses the same door lookup as breakDoorAt, with the same fallback to method_10074().
        if (!(be instanceof DoorBlockEntity)) be = world.method_8321(blockHitResult.method_17777().method_10074());
        // Stops with false when no door is found, the door is already blasted, or the method_7904
        // check on player.method_7357() is true for the crowbar or for the item held in hand.
        // Otherwise it hands a class_1838 built from player, hand and hit result to the crowbar's
        // method_7884. The result re-reads isBlasted, so it shows whether that call actually
        // blasted the door.
        if (!(be instanceof DoorBlockEntity dbe) || dbe.isBlasted()
                || player.method_7357().method_7904(crowbar())
                || player.method_7357().method_7904(player.method_5998(hand).method_7909())) return false;
        crowbar().method_7884(new class_1838(player, hand, blockHitResult));
        return dbe.isBlasted();
    }

    @Override public class_1792 bodyBag() { return WatheItems.BODY_BAG; }
    @Override public class_1792 blackout() { return WatheItems.BLACKOUT; }
    @Override public class_1792 noteItem() { return WatheItems.NOTE; }
    @Override public class_1792 derringer() { return WatheItems.DERRINGER; }
    @Override public class_1792 defenseVial() { return ModItems.DEFENSE_VIAL; }

    @Override public class_3414 shopBuySound() { return WatheSounds.UI_SHOP_BUY; }

    @Override
    public class_2960 deathReason(BridgeDeathReason reason) {
        // The namespace is always wathe and the path is taken unchanged from reason.path().
        return class_2960.method_60655("wathe", reason.path());
    }

    @Override
    public void stripDefenses(class_1657 player) {
        // Zero the native armour, stop psycho mode and strip any Springtrap shields.
        PlayerPsychoComponent psycho = PlayerPsychoComponent.KEY.get(player);
        // Neither the psycho component nor anything else in this method calls sync.
        psycho.setArmour(0);
        psycho.stopPsycho();
        SpringtrapShieldFacade.stripShields(player);
    }

    @Override
    public Object shopEntry(class_1799 stack, int price, String typeName) {
        // The return type is Object, so callers can pass the entry on without depending on
        // ShopEntry. typeName must match a ShopEntry.Type constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return new ShopEntry(stack, price, ShopEntry.Type.valueOf(typeName));
    }

    @Override
    public Object directShopEntry(class_1799 stack, int price, String typeName) {
        return new DirectShopEntry(stack, price, ShopEntry.Type.valueOf(typeName));
    }

    @Override
    public Object shopEntryWithBuy(class_1799 stack, int price, String typeName,
                                   Predicate<class_1657> onBuy) {
        // Anonymous ShopEntry subclass whose onBuy returns the predicate's answer unchanged, so
        // the purchase rule comes entirely from the caller.
        return new ShopEntry(stack, price, ShopEntry.Type.valueOf(typeName)) {
            @Override public boolean onBuy(class_1657 player) {
                return onBuy.test(player);
            }
        };
    }

    @Override
    public boolean isGun(class_1799 stack) {
        return stack.method_31573(WatheItemTags.GUNS);
    }

    @Override public class_1299<?> playerBodyType() { return WatheEntities.PLAYER_BODY; }

    @Override
    public void discardBodies(class_3218 world, Set<UUID> owners) {
        // Calls method_31472 on every PlayerBodyEntity in the world whose owner UUID is in owners.
        // Bodies with a null owner are skipped before owners.contains is reached.
        for (PlayerBodyEntity body : world.method_18198(WatheEntities.PLAYER_BODY,
                b -> b.getPlayerUuid() != null && owners.contains(b.getPlayerUuid()))) {
            body.method_31472();
        }
    }

    @Override
    public boolean isPlayerBody(class_1297 entity) {
        return entity instanceof PlayerBodyEntity;
    }

    @Override
    public UUID bodyOwner(class_1297 body) {
        return body instanceof PlayerBodyEntity pb ? pb.getPlayerUuid() : null;
    }

    @Override
    public boolean isBodyVultured(class_1297 body) {
        // Entities that are not a PlayerBodyEntity are reported as not vultured instead of
        // throwing.
        if (!(body instanceof PlayerBodyEntity pb)) return false;
        return BodyDeathReasonComponent.KEY.get(pb).vultured;
    }

    @Override
    public void markBodyVultured(class_1297 body) {
        if (!(body instanceof PlayerBodyEntity pb)) return;
        // Sets the flag and then syncs. Entities that are not a PlayerBodyEntity are ignored.
        BodyDeathReasonComponent c = BodyDeathReasonComponent.KEY.get(pb);
        c.vultured = true;
        c.sync();
    }

    @Override
    public boolean isBodyInvestigated(class_1297 body) {
        if (!(body instanceof PlayerBodyEntity pb)) return false;
        // The investigation flag exists only on BodyComponent, so the component is tested against
        // it at runtime. The result is false when the component does not implement it.
        Object composant = BodyDeathReasonComponent.KEY.get(pb);
        return composant instanceof BodyComponent bc && bc.anshar$isInvestigation();
    }

    @Override
    public void markBodyInvestigated(class_1297 body) {
        if (!(body instanceof PlayerBodyEntity pb)) return;
        // The flag is set only when the component implements BodyComponent, but the sync on the
        // next line is sent either way.
        Object composant = BodyDeathReasonComponent.KEY.get(pb);
        if (composant instanceof BodyComponent bc) bc.anshar$setInvestigation(true);
        BodyDeathReasonComponent.KEY.get(pb).sync();
    }

    @Override
    public boolean hasBodyNear(class_1937 world, class_238 box, UUID owner) {
        // True when at least one PlayerBodyEntity inside box has an owner equal to owner. Bodies
        // with a null owner never match, and a null owner matches no body.
        return !world.method_18023(WatheEntities.PLAYER_BODY, box,
                b -> b.getPlayerUuid() != null && b.getPlayerUuid().equals(owner)).isEmpty();
    }

    @Override
    public class_238 playAreaOrNull(class_1937 world) {
        try {
            // Any Throwable from the component lookup or getPlayArea is turned into null, so
            // callers must handle a missing play area.
            return MapVariablesWorldComponent.KEY.get(world).getPlayArea();
        } catch (Throwable t) {
            return null; // play area unavailable
        }
    }

    @Override public class_3414 grenadeExplodeSound() { return WatheSounds.ITEM_GRENADE_EXPLODE; }
    @Override public class_3414 grenadeThrowSound() { return WatheSounds.ITEM_GRENADE_THROW; }
    @Override public class_2394 bigExplosionParticle() { return WatheParticles.BIG_EXPLOSION; }

    @Override public int getInTicks(int minutes, int seconds) { return GameConstants.getInTicks(minutes, seconds); }

    /**
     * Exposes the key set of GameConstants.ITEM_COOLDOWNS itself rather than a copy.
     */
    @Override public Iterable<class_1792> cooldownItems() { return GameConstants.ITEM_COOLDOWNS.keySet(); }

    @Override public class_5250 roleName(BridgeRole role) { return Harpymodloader.getRoleName(unwrap(role)); }
    /**
     * Both lookups go through unwrap, so a role unknown to this bridge throws instead of returning
     * a name or false.
     */
    @Override public boolean isKillerSidedNeutral(BridgeRole role) { return Noellesroles.KILLER_SIDED_NEUTRALS.contains(unwrap(role)); }
    @Override
    public void onRoleAssigned(BiConsumer<class_3222, BridgeRole> listener) {
        ModdedRoleAssigned.EVENT.register((player, role) -> {
            // Only players that are a class_3222 reach the listener. The raw role is wrapped, and
            // cached, before the call. Every call to this method adds another registration.
            if (player instanceof class_3222 sp) listener.accept(sp, wrap(role));
        });
    }

    @Override
    public void onRoleRemoved(BiConsumer<class_3222, BridgeRole> listener) {
        ModdedRoleRemoved.EVENT.register((player, role) -> {
            // Same filtering and wrapping as onRoleAssigned, for removals.
            if (player instanceof class_3222 sp) listener.accept(sp, wrap(role));
        });
    }

    @Override
    public void onAllowPlayerDeath(GameBridge.AllowDeath listener) {
        // This hook and the two after it forward the Wathe event arguments unchanged to the bridge
        // listener and return its answer.
        AllowPlayerDeath.EVENT.register((victim, killer, reason) -> listener.allow(victim, killer, reason));
    }

    @Override
    public void onAllowPlayerPunching(GameBridge.AllowPunching listener) {
        AllowPlayerPunching.EVENT.register((attacker, target) -> listener.allow(attacker, target));
    }

    @Override
    public void onShouldDropOnDeath(GameBridge.DropGate listener) {
        ShouldDropOnDeath.EVENT.register((stack, victim) -> listener.shouldDrop(stack, victim));
    }

    // ---- wrappers -------------------------------------------------------------------

    private static final class WatheRole implements BridgeRole {
        /**
         * Read-only view of one raw Role. Equality is object identity, which works because wrap
         * hands out one instance per raw role.
         */
        final Role raw;

        WatheRole(Role raw) {
            this.raw = raw;
        }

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

        @Override
        public boolean isVigilante() {
            // True for Wathe's vigilante role and also for the role identified as anshar:subaru,
            // so that role reports itself as a vigilante through this bridge.
            return raw == WatheRoles.VIGILANTE || raw.identifier().equals(
                    class_2960.method_60655("anshar", "subaru"));
        }

        @Override
        public BridgeMoodType moodType() {
            // Any mood type other than FAKE maps to REAL.
            return raw.getMoodType() == Role.MoodType.FAKE ? BridgeMoodType.FAKE : BridgeMoodType.REAL;
        }

        @Override
        public int maxSprintTime() {
            return raw.getMaxSprintTime();
        }

        @Override
        public boolean canSeeTime() {
            return raw.canSeeTime();
        }
    }

    /**
     * Non-static inner class, so it can call the outer wrap and unwrap and share the bridge's
     * caches.
     */
    private final class WatheWorld implements BridgeWorld {
        private final GameWorldComponent game;

        WatheWorld(class_1937 world) {
            // The component is fetched once here and reused by every method of this view.
            this.game = GameWorldComponent.KEY.get(world);
        }

        @Override public boolean isRunning() { return game.isRunning(); }

        @Override public BridgeGameStatus gameStatus() { return mapStatus(game.getGameStatus()); }

        @Override public void setGameStatus(BridgeGameStatus status) { game.setGameStatus(mapStatus(status)); }

        @Override
        public BridgeRole getRole(class_1657 player) {
            Role raw = game.getRole(player);
            // A null role from the component passes through as null instead of being wrapped.
            return raw == null ? null : wrap(raw);
        }

        @Override
        public BridgeRole getRole(UUID playerUUID) {
            Role raw = game.getRole(playerUUID);
            return raw == null ? null : wrap(raw);
        }

        @Override
        public boolean isRole(class_1657 player, BridgeRole role) {
            // A null role gives false rather than throwing. A non-null role unknown to the bridge
            // still throws from unwrap.
            return role != null && game.isRole(player, unwrap(role));
        }

        @Override
        public boolean isRole(UUID player, BridgeRole role) {
            return role != null && game.isRole(player, unwrap(role));
        }

        @Override
        public Map<UUID, BridgeRole> getRoles() {
            // Builds a fresh copy, so changes to the returned map do not reach the game component.
            // LinkedHashMap keeps the iteration order of game.getRoles().
            LinkedHashMap<UUID, BridgeRole> out = new LinkedHashMap<>();
            game.getRoles().forEach((uuid, raw) -> out.put(uuid, wrap(raw)));
            return out;
        }

        @Override
        public void addRole(class_1657 player, BridgeRole role) {
            game.addRole(player, unwrap(role));
        }

        @Override public List<UUID> getAllKillerTeamPlayers() { return game.getAllKillerTeamPlayers(); }

        @Override
        public List<UUID> getAllWithRole(BridgeRole role) {
            return game.getAllWithRole(unwrap(role));
        }

        @Override public boolean isInnocent(class_1657 player) { return game.isInnocent(player); }

        @Override public boolean canUseKillerFeatures(class_1657 player) { return game.canUseKillerFeatures(player); }
    }

    /**
     * Non-static, so the role lists can be wrapped through the outer bridge. Each list is rebuilt
     * on every call and is unmodifiable.
     */
    private final class WatheModifier implements BridgeModifier {
        final Modifier raw;

        WatheModifier(Modifier raw) {
            this.raw = raw;
        }

        @Override
        public class_2960 id() {
            return raw.identifier();
        }

        @Override
        public int color() {
            return raw.color();
        }

        @Override
        public List<BridgeRole> canOnlyBeAppliedTo() {
            return raw.canOnlyBeAppliedTo().stream().map(WatheBridge.this::wrap).toList();
        }

        @Override
        public List<BridgeRole> cannotBeAppliedTo() {
            return raw.cannotBeAppliedTo().stream().map(WatheBridge.this::wrap).toList();
        }

        @Override
        public boolean killerOnly() {
            return raw.killerOnly;
        }

        @Override
        public boolean civilianOnly() {
            return raw.civilianOnly;
        }
    }

    private static final class WatheShop implements BridgeShop {
        private final PlayerShopComponent raw;

        WatheShop(PlayerShopComponent raw) { this.raw = raw; }

        /**
         * The balance is read straight from the component field, while writes go through the
         * component's setters.
         */
        @Override public int balance() { return raw.balance; }

        @Override public void setBalance(int value) { raw.setBalance(value); }

        @Override public void addToBalance(int amount) { raw.addToBalance(amount); }

        @Override public void sync() { raw.sync(); }
    }

    private static final class WatheMood implements BridgeMood {
        private final PlayerMoodComponent raw;

        WatheMood(PlayerMoodComponent raw) { this.raw = raw; }

        @Override public float mood() { return raw.getMood(); }

        @Override public void setMood(float value) { raw.setMood(value); }

        @Override public boolean isLowerThanMid() { return raw.isLowerThanMid(); }

        @Override public boolean isLowerThanDepressed() { return raw.isLowerThanDepressed(); }

        @Override public void sync() { raw.sync(); }
    }

    private static final class WathePoison implements BridgePoison {
        private final PlayerPoisonComponent raw;

        WathePoison(PlayerPoisonComponent raw) { this.raw = raw; }

        @Override public int poisonTicks() { return raw.poisonTicks; }

        @Override public UUID poisoner() { return raw.poisoner; }

        @Override public void setPoisonTicks(int ticks, UUID poisoner) { raw.setPoisonTicks(ticks, poisoner); }

        @Override public void reset() { raw.reset(); }

        @Override public void sync() { raw.sync(); }
    }

    private static final class WatheNote implements BridgeNote {
        private final PlayerNoteComponent raw;

        WatheNote(PlayerNoteComponent raw) { this.raw = raw; }

        /**
         * Returns the component's own array, and setText stores the caller's array as is, so later
         * edits to either array are shared with the component.
         */
        @Override public String[] text() { return raw.text; }

        @Override public boolean written() { return raw.written; }

        @Override public void setText(String[] lines) { raw.text = lines; }

        @Override public void setWritten(boolean written) { raw.written = written; }

        @Override public void setNote(String a, String b, String c, String d) { raw.setNote(a, b, c, d); }

        @Override public void sync() { raw.sync(); }
    }

    private static final class WatheAbility implements BridgeAbility {
        private final AbilityPlayerComponent raw;

        WatheAbility(AbilityPlayerComponent raw) { this.raw = raw; }

        @Override public int cooldown() { return raw.cooldown; }

        @Override public void setCooldown(int ticks) { raw.setCooldown(ticks); }

        @Override public void sync() { raw.sync(); }
    }

    // ---- enum mapping ---------------------------------------------------------------

    static BridgeGameStatus mapStatus(GameWorldComponent.GameStatus status) {
        // A switch expression without default must cover every enum constant, so a constant added
        // to either enum stops this from compiling. Against a newer, separately compiled enum, an
        // unmatched value throws at runtime instead. Each constant maps to the one with the same
        // name.
        return switch (status) {
            case INACTIVE -> BridgeGameStatus.INACTIVE;
            case STARTING -> BridgeGameStatus.STARTING;
            case ACTIVE -> BridgeGameStatus.ACTIVE;
            case STOPPING -> BridgeGameStatus.STOPPING;
        };
    }

    static GameWorldComponent.GameStatus mapStatus(BridgeGameStatus status) {
        return switch (status) {
            case INACTIVE -> GameWorldComponent.GameStatus.INACTIVE;
            case STARTING -> GameWorldComponent.GameStatus.STARTING;
            case ACTIVE -> GameWorldComponent.GameStatus.ACTIVE;
            case STOPPING -> GameWorldComponent.GameStatus.STOPPING;
        };
    }

    static BridgeWinStatus mapWin(GameFunctions.WinStatus status) {
        return switch (status) {
            case NONE -> BridgeWinStatus.NONE;
            case KILLERS -> BridgeWinStatus.KILLERS;
            case PASSENGERS -> BridgeWinStatus.PASSENGERS;
            case TIME -> BridgeWinStatus.TIME;
            case LOOSE_END -> BridgeWinStatus.LOOSE_END;
        };
    }

    static GameFunctions.WinStatus mapWin(BridgeWinStatus status) {
        return switch (status) {
            case NONE -> GameFunctions.WinStatus.NONE;
            case KILLERS -> GameFunctions.WinStatus.KILLERS;
            case PASSENGERS -> GameFunctions.WinStatus.PASSENGERS;
            case TIME -> GameFunctions.WinStatus.TIME;
            case LOOSE_END -> GameFunctions.WinStatus.LOOSE_END;
        };
    }

    static Role.MoodType mapMood(BridgeMoodType moodType) {
        // Only FAKE maps to FAKE. Every other value, including null, gives REAL.
        return moodType == BridgeMoodType.FAKE ? Role.MoodType.FAKE : Role.MoodType.REAL;
    }
}
