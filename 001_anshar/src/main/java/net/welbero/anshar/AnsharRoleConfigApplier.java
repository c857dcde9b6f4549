/*
 * Decides, per role key, whether that role may be assigned at all, and pushes a maximum of 1 or 0
 * for it to the loader. The static initializer fills an insertion-ordered key-to-role map, and
 * applyAll walks that map. A role counts as enabled only when all of these hold: its configured
 * weight is positive, the host's disabled list lacks "anshar:" plus the key, and, for
 * buckshot_gambler only, its extra enable switch is set. Springtrap is not in the map; it is
 * checked separately through its own config block.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.api.Role;

import java.util.LinkedHashMap;
import java.util.Map;

import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharRoleConfig;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.config.HarpyModLoaderConfig;

public final class AnsharRoleConfigApplier {
    /**
     * Each key serves both as the AnsharRoleConfig weight path and as the suffix checked against
     * the host's disabled list.
     */
    private static final Map<String, Role> ROLES = new LinkedHashMap<>();

    private AnsharRoleConfigApplier() {
    }

    /**
     * A null disabled list blocks nothing; with the list holding "anshar:ghoul", the path "ghoul"
     * returns false.
     */
    public static boolean hostAllows(String path) {
        var disabled = HarpyModLoaderConfig.HANDLER.instance().disabled;
        return disabled == null || !disabled.contains("anshar:" + path);
    }

    public static boolean isEnabled(String path) {
        return AnsharRoleConfig.weightOf(path) > 0 && hostAllows(path);
    }

    public static boolean springtrapEnabled() {
        var config = AnsharConfig.get().springtrap;
        return config.enable_springtrap && config.springtrap_weight > 0 && hostAllows("springtrap");
    }

    public static void applyAll() {
        for (var entry : ROLES.entrySet()) {
            Role role = entry.getValue();
            // Null roles are skipped, so no maximum is set for them.
            if (role == null) continue;
            int weight = AnsharRoleConfig.weightOf(entry.getKey());
            // Only buckshot_gambler needs its extra enable flag; every other key treats this as
            // true.
            boolean enabled = !entry.getKey().equals("buckshot_gambler")
                    || AnsharConfig.get().buckshot_gambler.enable;
            // Weight 3 on a key that is not disabled gives a maximum of 1; weight 0 gives 0.
            Harpymodloader.setRoleMaximum(role, enabled && weight > 0 && hostAllows(entry.getKey()) ? 1 : 0);
        }
    }

    static {
        ROLES.put("thunder_king", WelberoRoles.ThunderKing);
        ROLES.put("bomb_agent", WelberoRoles.BombAgent);
        ROLES.put("magician", WelberoRoles.Magician);
        ROLES.put("l_lawliet", WelberoRoles.Lawliet);
        ROLES.put("scp_049", WelberoRoles.Scp049);
        ROLES.put("ghoul", WelberoRoles.Ghoul);
        ROLES.put("serial_killer", WelberoRoles.SerialKiller);
        ROLES.put("wanderer", WelberoRoles.Wanderer);
        ROLES.put("priestess", WelberoRoles.Priestess);
        ROLES.put("schemer", WelberoRoles.Schemer);
        ROLES.put("scavenger", WelberoRoles.Scavenger);
        ROLES.put("the_entity", WelberoRoles.TheEntity);
        ROLES.put("arms_dealer", WelberoRoles.ArmsDealer);
        ROLES.put("shen_ying", WelberoRoles.ShenYing);
        ROLES.put("skeleton", WelberoRoles.Skeleton);
        ROLES.put("president", WelberoRoles.President);
        ROLES.put("savage", WelberoRoles.Savage);
        ROLES.put("wonder_of_u", WelberoRoles.WonderOfU);
        ROLES.put("subaru", WelberoRoles.Subaru);
        ROLES.put("rem", WelberoRoles.Rem);
        ROLES.put("kira", WelberoRoles.Kira);
        ROLES.put("regulus", WelberoRoles.Regulus);
        ROLES.put("gojo", WelberoRoles.Gojo);
        ROLES.put("sukuna", WelberoRoles.Sukuna);
        ROLES.put("tattletail_caretaker", WelberoRoles.TattletailCaretaker);
        ROLES.put("buckshot_gambler", WelberoRoles.BuckshotGambler);
        ROLES.put("jack_o_bonnie", WelberoRoles.JackOBonnie);
        ROLES.put("bandit", WelberoRoles.Bandit);
        // Roles from these two collections are keyed by identifier().method_12832(); a key equal
        // to an earlier one replaces that role but keeps its original position in the map.
        for (Role role : WelberoRoles.SubaruIf) ROLES.put(role.identifier().method_12832(), role);
        for (Role role : WelberoRoles.ReZero) ROLES.put(role.identifier().method_12832(), role);
    }
}
