package net.welbero.anshar.bridge;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

/**
 * The game-platform seam.
 */
public interface GameBridge {

    /** The platform this backend runs on. */
    BridgePlatform platform();

    /** Registers a role with the backend. */
    BridgeRole registerRole(BridgeRoleSpec spec);

    /** The backend role for the given id. */
    BridgeRole getRole(class_2960 id);

    /** All roles registered so far. */
    List<BridgeRole> registeredRoles();

    /** Ticks left in the current round of the level. */
    int remainingRoundTicks(class_1937 level);

    /** Limits the round time of the level. */
    void limitRoundTime(class_1937 level, int timeLimit);

    /** The corpse's inventory. */
    class_1263 corpseInventory(class_1297 corpse);

    /** The shop price of an item found on a corpse. */
    int corpseItemPrice(class_1799 stack);

    /** Runs the backend's death-note kill of the victim. */
    void executeDeathNote(class_1657 attacker, class_1657 victim, class_2960 deathReason);

    /** Assigns a role without the backend's announcement. */
    void assignRoleSilently(class_3222 player, BridgeRole role);

    /** The backend's civilian role. */
    BridgeRole civilian();

    /** The backend's vigilante role. */
    BridgeRole vigilante();

    /** The backend's killer role. */
    BridgeRole killer();

    /** The backend's loose-end role. */
    BridgeRole looseEnd();

    /** Sets the maximum count for a role. */
    void setRoleMaximum(BridgeRole role, int maximum);

    /** A common-typed world view for the given level. */
    BridgeWorld world(class_1937 level);

    /** Kills the victim with the given death reason. */
    void killPlayer(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 deathReason);

    /** Clears the backend's own armor from the player. */
    void clearNativeArmor(class_1657 player);

    /**
     * This is one of three player-state checks, and each one is answered by the backend.
     */
    boolean isPlayerAliveAndSurvival(class_1657 player);

    /**
     * This is asked apart from the alive check above, so a caller that needs both makes two calls.
     */
    boolean isPlayerEliminated(class_1657 player);

    boolean isPlayerSpectatingOrCreative(class_1657 player);

    /** Resets the round time of the level. */
    void resetRoundTime(class_1937 level);

    /** The backend's drop-on-death rule for the stack. */
    boolean shouldDropOnDeath(class_1799 stack, class_1657 player);

    /** Sets the round-end data for the players in the level. */
    void setRoundEndData(class_1937 level, List<class_3222> players, BridgeWinStatus winStatus);

    /** Ends the round through the backend's own round-end path. */
    void finishRound(class_3218 level, List<class_3222> players, BridgeWinStatus winStatus);

    /** Whether the player won, through the backend's own check. */
    boolean didWin(class_1937 level, UUID playerUuid);

    /** The backend's current win status. */
    BridgeWinStatus getWinStatus(class_1937 level);

    /**
     * Registers a modifier from its spec and returns its handle; the same id later resolves
     * through getModifier. The spec's role lists take BridgeRole handles, so the roles they name
     * have to be obtained before this call.
     */
    BridgeModifier registerModifier(BridgeModifierSpec spec);

    /** The backend modifier for the given id. */
    BridgeModifier getModifier(class_2960 id);

    /** Whether the player carries the modifier. */
    boolean hasModifier(class_3222 player, BridgeModifier modifier);

    /** A common-typed shop-component view for the player. */
    BridgeShop shop(class_3222 player);

    /** A common-typed mood-component view for the player. */
    BridgeMood mood(class_3222 player);

    /** A common-typed poison-component view for the player. */
    BridgePoison poison(class_3222 player);

    /** A common-typed note-component view for the player. */
    BridgeNote note(class_3222 player);

    /** A common-typed ability-component view for the player. */
    BridgeAbility ability(class_1657 player);

    /** Whether the player's frenzy flag is set, through the backend's own component. */
    boolean isNativeFrenzy(class_1657 player);

    // --- Shared item refs, resolved through the backend seam. ---

    class_1792 revolver();

    /**
     * The knife, revolver and bat come from the backend, so shared code can refer to them without
     * platform types.
     */
    class_1792 knife();

    class_1792 bat();

    /** Breaks the door at the position; returns whether it was broken. */
    boolean breakDoorAt(class_1937 level, class_2338 doorPos);

    /** Pries the hit door open; returns whether the door opened. */
    boolean pryDoor(class_3222 breaker, class_1268 hand, class_3965 hit);

    /** Whether the level runs in Springtrap mode. */
    boolean isSpringtrapMode(class_1937 level);

    /**
     * Further item handles, one accessor per item, all supplied by the backend.
     */
    class_1792 key();

    class_1792 letter();

    class_1792 grenade();

    class_1792 firecracker();

    class_1792 lockpick();

    class_1792 crowbar();

    class_1792 bodyBag();

    class_1792 blackout();

    /**
     * This is the note item itself; note(player) gives the player's note component instead.
     */
    class_1792 noteItem();

    class_1792 derringer();

    class_1792 defenseVial();

    /** The backend's shop buy sound. */
    class_3414 shopBuySound();

    /** The backend's namespaced death-reason id for one of Anshar's {@link BridgeDeathReason}s. */
    class_2960 deathReason(BridgeDeathReason reason);

    /** Removes the player's defenses. */
    void stripDefenses(class_1657 player);

    /** A backend shop entry for the stack. */
    Object shopEntry(class_1799 stack, int price, String currency);

    /** A direct backend shop entry for the stack. */
    Object directShopEntry(class_1799 stack, int price, String currency);

    /** A backend shop entry with a buyability predicate. */
    Object shopEntryWithBuy(class_1799 stack, int price, String currency, Predicate<class_1657> canBuy);

    /** Whether the stack is a gun item. */
    boolean isGun(class_1799 stack);

    /** The backend's player-body entity type. */
    class_1299<?> playerBodyType();

    /** Discards every body entity in the level owned by one of the players. */
    void discardBodies(class_3218 serverLevel, Set<UUID> traitors);

    /** Whether the entity is the backend's player body. */
    boolean isPlayerBody(class_1297 entity);

    /** The corpse's owner. */
    UUID bodyOwner(class_1297 entity);

    /**
     * Vultured and investigated are two flags on a body, and each has its own check and marker
     * method.
     */
    boolean isBodyVultured(class_1297 entity);

    void markBodyVultured(class_1297 entity);

    boolean isBodyInvestigated(class_1297 entity);

    void markBodyInvestigated(class_1297 entity);

    /** Body scan inside the box for the given subject. */
    boolean hasBodyNear(class_1937 level, class_238 box, UUID subjectUuid);

    /** The play area of the level, {@code null} when there is none. */
    class_238 playAreaOrNull(class_1937 level);

    // --- Sound / particle / cooldown refs, resolved through the backend seam. ---

    /** The backend's grenade explode sound. */
    class_3414 grenadeExplodeSound();

    /** The backend's grenade throw sound. */
    class_3414 grenadeThrowSound();

    /** The backend's big-explosion particle. */
    class_2394 bigExplosionParticle();

    /**
     * Takes a duration in seconds and a tick rate; cooldowns and round time are counted in ticks,
     * as setCooldown and remainingRoundTicks are.
     */
    int getInTicks(int seconds, int tps);

    /** The items swept for cooldowns. */
    Iterable<class_1792> cooldownItems();

    /** A role's display name, through the backend. */
    class_5250 roleName(BridgeRole role);

    /** Whether the role is a killer-sided neutral on the backend. */
    boolean isKillerSidedNeutral(BridgeRole role);

    /** Registers a role-assigned handler. */
    void onRoleAssigned(BiConsumer<class_3222, BridgeRole> handler);

    /** Registers a role-removed handler. */
    void onRoleRemoved(BiConsumer<class_3222, BridgeRole> handler);

    /** Registers a death-allow gate. */
    void onAllowPlayerDeath(AllowDeath gate);

    /** Registers a punch-allow gate. */
    void onAllowPlayerPunching(AllowPunching gate);

    /** Registers a drop-on-death gate. */
    void onShouldDropOnDeath(DropGate gate);

    /** The death-allow callback signature, common-typed. */
    @FunctionalInterface
    interface AllowDeath {
        /**
         * The result answers whether the death may happen; the reason is a namespaced id of the
         * same type deathReason() returns.
         */
        boolean allow(class_1657 victim, class_1657 killer, class_2960 deathReason);
    }

    /** The punch-allow callback signature, common-typed. */
    @FunctionalInterface
    interface AllowPunching {
        /**
         * The result answers whether the attacker may punch the victim.
         */
        boolean allow(class_1657 attacker, class_1657 victim);
    }

    /** The drop-on-death callback signature, common-typed. */
    @FunctionalInterface
    interface DropGate {
        /**
         * The result answers whether the stack drops when the player dies; the arguments match
         * shouldDropOnDeath.
         */
        boolean shouldDrop(class_1799 stack, class_1657 player);
    }
}
