/*
 * Turns each Anshar role id into the active backend's BridgeRole handle and keeps the handles in
 * public static fields, so game code can compare roles without repeating lookups. init takes the
 * backend from AnsharBridge.require() and asks it for each role by the id of the matching
 * AnsharRoleSpecs entry. Any field read before init returns is null, so init has to run before
 * role checks use these fields.
 */
package net.welbero.anshar.bridge;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds the {@link BridgeRole} handles for every Anshar role.
 */
public final class AnsharRolesBridge {

    /**
     * Shared mutable set that starts empty; init does not add to it, and as a HashSet it keeps no
     * order.
     */
    public static final Set<BridgeRole> KILLER_SIDED_NEUTRALS = new HashSet<>();

    /**
     * Each handle is null until init assigns it, and a second init call overwrites it with a fresh
     * lookup.
     */
    public static BridgeRole THUNDER_KING;
    public static BridgeRole BOMB_AGENT;
    public static BridgeRole MAGICIAN;
    public static BridgeRole LAWLIT;
    public static BridgeRole SCP_049;
    public static BridgeRole GHOUL;
    public static BridgeRole SERIAL_KILLER;
    public static BridgeRole WANDERER;
    public static BridgeRole PRIESTESS;
    public static BridgeRole SCHEMER;
    public static BridgeRole THE_ENTITY;
    public static BridgeRole ARMS_DEALER;
    public static BridgeRole SHEN_YING;
    public static BridgeRole SKELETON;
    public static BridgeRole PRESIDENT;
    public static BridgeRole SAVAGE;
    public static BridgeRole WONDER_OF_U;
    public static BridgeRole SUBARU;
    public static BridgeRole REM;
    public static BridgeRole KIRA;
    public static BridgeRole REGULUS;
    public static BridgeRole GOJO;
    public static BridgeRole SUKUNA;
    public static BridgeRole TATTLETAIL_CARETAKER;
    public static BridgeRole BUCKSHOT_GAMBLER;
    public static BridgeRole SPRINGTRAP;
    public static BridgeRole JACK_O_BONNIE;

    private AnsharRolesBridge() {}

    /**
     * Looks up every role through the active bridge and stores the handles;
     * the caretaker is only looked up when the waygetter mod is loaded.
     */
    public static void init() {
        // One backend is fetched up front so every lookup below goes through the same GameBridge
        // instance.
        GameBridge bridge = AnsharBridge.require();

        // Each field takes the id from the AnsharRoleSpecs entry of the same name, so the two
        // lists must stay paired name for name or a field would hold the wrong role.
        THUNDER_KING = bridge.getRole(AnsharRoleSpecs.THUNDER_KING.id());
        BOMB_AGENT = bridge.getRole(AnsharRoleSpecs.BOMB_AGENT.id());
        MAGICIAN = bridge.getRole(AnsharRoleSpecs.MAGICIAN.id());
        LAWLIT = bridge.getRole(AnsharRoleSpecs.LAWLIT.id());
        SCP_049 = bridge.getRole(AnsharRoleSpecs.SCP_049.id());
        GHOUL = bridge.getRole(AnsharRoleSpecs.GHOUL.id());
        SERIAL_KILLER = bridge.getRole(AnsharRoleSpecs.SERIAL_KILLER.id());
        WANDERER = bridge.getRole(AnsharRoleSpecs.WANDERER.id());
        PRIESTESS = bridge.getRole(AnsharRoleSpecs.PRIESTESS.id());
        SCHEMER = bridge.getRole(AnsharRoleSpecs.SCHEMER.id());
        THE_ENTITY = bridge.getRole(AnsharRoleSpecs.THE_ENTITY.id());
        ARMS_DEALER = bridge.getRole(AnsharRoleSpecs.ARMS_DEALER.id());
        SHEN_YING = bridge.getRole(AnsharRoleSpecs.SHEN_YING.id());
        SKELETON = bridge.getRole(AnsharRoleSpecs.SKELETON.id());
        PRESIDENT = bridge.getRole(AnsharRoleSpecs.PRESIDENT.id());
        SAVAGE = bridge.getRole(AnsharRoleSpecs.SAVAGE.id());
        WONDER_OF_U = bridge.getRole(AnsharRoleSpecs.WONDER_OF_U.id());
        SUBARU = bridge.getRole(AnsharRoleSpecs.SUBARU.id());
        REM = bridge.getRole(AnsharRoleSpecs.REM.id());
        KIRA = bridge.getRole(AnsharRoleSpecs.KIRA.id());
        REGULUS = bridge.getRole(AnsharRoleSpecs.REGULUS.id());
        GOJO = bridge.getRole(AnsharRoleSpecs.GOJO.id());
        SUKUNA = bridge.getRole(AnsharRoleSpecs.SUKUNA.id());

        // Without the waygetter mod the caretaker id is never looked up and the field is set to
        // null, so callers must check it for null before comparing roles with it.
        TATTLETAIL_CARETAKER = FabricLoader.getInstance().isModLoaded("waygetter")
                ? bridge.getRole(AnsharRoleSpecs.TATTLETAIL_CARETAKER.id())
                : null;

        BUCKSHOT_GAMBLER = bridge.getRole(AnsharRoleSpecs.BUCKSHOT_GAMBLER.id());
        SPRINGTRAP = bridge.getRole(AnsharRoleSpecs.SPRINGTRAP.id());
        JACK_O_BONNIE = bridge.getRole(AnsharRoleSpecs.JACK_O_BONNIE.id());
    }
}
