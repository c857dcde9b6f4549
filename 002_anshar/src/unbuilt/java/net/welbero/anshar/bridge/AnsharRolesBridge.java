/*
 * Resolves each role that AnsharRoleSpecs describes into a static BridgeRole field, looking each
 * one up through the GameBridge that AnsharBridge.require returns. The fields stay null until init
 * runs. Unlike a once-only init, this one has no guard, so each call looks every role up again and
 * overwrites the fields.
 */
package net.welbero.anshar.bridge;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class AnsharRolesBridge {
    /**
     * Starts empty, and nothing in this class adds to it; init does not touch it.
     */
    public static final Set<BridgeRole> KILLER_SIDED_NEUTRALS = new HashSet<>();

    /**
     * Null until init assigns it, like every role field below, so read these only after init has
     * run.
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
    public static BridgeRole SPRINGTRAP;

    private AnsharRolesBridge() {
    }

    public static void init() {
        // Every lookup below goes through this one api instance, and each field takes the role for
        // the AnsharRoleSpecs entry of the same name.
        GameBridge api = AnsharBridge.require();

        THUNDER_KING = api.getRole(AnsharRoleSpecs.THUNDER_KING.id());
        BOMB_AGENT = api.getRole(AnsharRoleSpecs.BOMB_AGENT.id());
        MAGICIAN = api.getRole(AnsharRoleSpecs.MAGICIAN.id());
        LAWLIT = api.getRole(AnsharRoleSpecs.LAWLIT.id());
        SCP_049 = api.getRole(AnsharRoleSpecs.SCP_049.id());
        GHOUL = api.getRole(AnsharRoleSpecs.GHOUL.id());
        SERIAL_KILLER = api.getRole(AnsharRoleSpecs.SERIAL_KILLER.id());
        WANDERER = api.getRole(AnsharRoleSpecs.WANDERER.id());
        PRIESTESS = api.getRole(AnsharRoleSpecs.PRIESTESS.id());
        ARMS_DEALER = api.getRole(AnsharRoleSpecs.ARMS_DEALER.id());
        SHEN_YING = api.getRole(AnsharRoleSpecs.SHEN_YING.id());
        SKELETON = api.getRole(AnsharRoleSpecs.SKELETON.id());
        PRESIDENT = api.getRole(AnsharRoleSpecs.PRESIDENT.id());
        SAVAGE = api.getRole(AnsharRoleSpecs.SAVAGE.id());
        WONDER_OF_U = api.getRole(AnsharRoleSpecs.WONDER_OF_U.id());
        SUBARU = api.getRole(AnsharRoleSpecs.SUBARU.id());
        REM = api.getRole(AnsharRoleSpecs.REM.id());
        KIRA = api.getRole(AnsharRoleSpecs.KIRA.id());
        REGULUS = api.getRole(AnsharRoleSpecs.REGULUS.id());
        GOJO = api.getRole(AnsharRoleSpecs.GOJO.id());
        SUKUNA = api.getRole(AnsharRoleSpecs.SUKUNA.id());
        // Looked up only when the mod with id waygetter is loaded; otherwise the field is set to
        // null, so code reading TATTLETAIL_CARETAKER must handle null even after init.
        TATTLETAIL_CARETAKER = FabricLoader.getInstance().isModLoaded("waygetter")
                ? api.getRole(AnsharRoleSpecs.TATTLETAIL_CARETAKER.id())
                : null;
        // Assigned after the conditional lookup, so it is filled whether or not waygetter is
        // loaded.
        SPRINGTRAP = api.getRole(AnsharRoleSpecs.SPRINGTRAP.id());
    }
}
