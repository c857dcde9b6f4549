package net.welbero.anshar;

import dev.doctor4t.wathe.api.Role;

import java.util.Arrays;
import java.util.List;

import net.welbero.anshar.bridge.AnsharRoleSpecs;
import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.welbero.anshar.bridge.wathe.WatheBridge;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The wathe roles of the mod, built from AnsharRoleSpecs under the same ids, so that
 * AnsharRolesBridge.init() finds each of them through the bridge. Every role is registered when
 * this class first loads, so the WatheBridge has to be installed before that.
 */
public final class WelberoRoles {
    public static final Role ThunderKing = register(AnsharRoleSpecs.THUNDER_KING);
    public static final Role BombAgent = register(AnsharRoleSpecs.BOMB_AGENT);
    public static final Role Magician = register(AnsharRoleSpecs.MAGICIAN);
    public static final Role Lawliet = register(AnsharRoleSpecs.LAWLIT);
    public static final Role Scp049 = register(AnsharRoleSpecs.SCP_049);
    public static final Role Ghoul = register(AnsharRoleSpecs.GHOUL);
    public static final Role SerialKiller = register(AnsharRoleSpecs.SERIAL_KILLER);
    public static final Role Wanderer = register(AnsharRoleSpecs.WANDERER);
    public static final Role Priestess = register(AnsharRoleSpecs.PRIESTESS);
    public static final Role Schemer = register(AnsharRoleSpecs.SCHEMER);
    public static final Role Scavenger = register(AnsharRoleSpecs.SCAVENGER);
    public static final Role TheEntity = register(AnsharRoleSpecs.THE_ENTITY);
    public static final Role ArmsDealer = register(AnsharRoleSpecs.ARMS_DEALER);
    public static final Role ShenYing = register(AnsharRoleSpecs.SHEN_YING);
    public static final Role Skeleton = register(AnsharRoleSpecs.SKELETON);
    public static final Role President = register(AnsharRoleSpecs.PRESIDENT);
    public static final Role Savage = register(AnsharRoleSpecs.SAVAGE);
    public static final Role WonderOfU = register(AnsharRoleSpecs.WONDER_OF_U);
    public static final Role Subaru = register(AnsharRoleSpecs.SUBARU);
    public static final Role Rem = register(AnsharRoleSpecs.REM);
    public static final Role Kira = register(AnsharRoleSpecs.KIRA);
    public static final Role Regulus = register(AnsharRoleSpecs.REGULUS);
    public static final Role Gojo = register(AnsharRoleSpecs.GOJO);
    public static final Role Sukuna = register(AnsharRoleSpecs.SUKUNA);
    /** Only registered when the waygetter mod is loaded; null otherwise, as in AnsharRolesBridge. */
    public static final Role TattletailCaretaker = FabricLoader.getInstance().isModLoaded("waygetter")
            ? register(AnsharRoleSpecs.TATTLETAIL_CARETAKER) : null;
    public static final Role BuckshotGambler = register(AnsharRoleSpecs.BUCKSHOT_GAMBLER);
    public static final Role Springtrap = register(AnsharRoleSpecs.SPRINGTRAP);
    public static final Role JackOBonnie = register(AnsharRoleSpecs.JACK_O_BONNIE);
    public static final Role Bandit = register(AnsharRoleSpecs.BANDIT);
    /** The Subaru IF variants, in AnsharRoleSpecs.SUBARU_IF order. */
    public static final List<Role> SubaruIf = AnsharRoleSpecs.SUBARU_IF.stream().map(WelberoRoles::register).toList();
    /** One role per ReZeroRole, in declaration order. */
    public static final List<Role> ReZero = Arrays.stream(ReZeroRole.values()).map(role -> register(role.spec())).toList();

    private WelberoRoles() {
    }

    private static Role register(BridgeRoleSpec spec) {
        return WatheBridge.instance().registerRawRole(spec);
    }
}
