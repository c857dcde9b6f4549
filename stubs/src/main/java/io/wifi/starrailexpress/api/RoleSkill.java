// Stand-in for StarRailExpress's role skill registry (not served by any registry): per-role skill definitions, cooldowns, charges and the use flow.
package io.wifi.starrailexpress.api;

import io.wifi.starrailexpress.cca.SREAbilityPlayerComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.event.OnRoleSkillUse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class RoleSkill {
    public enum Phase { PRESS, RELEASE }

    @FunctionalInterface
    public interface Handler { boolean use(RoleSkillContext context); }

    public record RoleSkillContext(class_3222 player, UUID target, class_2960 skillId, Phase phase, boolean skillReady,
                                   Definition definition, SREAbilityPlayerComponent abilityCCA) {}

    /** charges -1 means unlimited uses. */
    public record Definition(class_2960 id, String titleKey, Handler handler, int cooldownTicks, int charges,
                             boolean toggleable, boolean noCastCCA, boolean showOnHud) {
        public static Builder builder(class_2960 id, String titleKey, Handler handler) { return new Builder(id, titleKey, handler); }
    }

    public static final class Builder {
        private final class_2960 id; private final String titleKey; private final Handler handler;
        private int cooldownTicks, charges = -1;
        private boolean toggleable, noCastCCA, showOnHud = true;

        Builder(class_2960 id, String titleKey, Handler handler) { this.id = id; this.titleKey = titleKey; this.handler = handler; }
        public Builder cooldownTicks(int ticks) { this.cooldownTicks = Math.max(0, ticks); return this; }
        public Builder charges(int charges) { this.charges = charges; return this; }
        public Builder toggleable(boolean toggleable) { this.toggleable = toggleable; return this; }
        public Builder noCastCCA(boolean noCastCCA) { this.noCastCCA = noCastCCA; return this; }
        public Builder showOnHud(boolean showOnHud) { this.showOnHud = showOnHud; return this; }
        public Definition build() { return new Definition(id, titleKey, handler, cooldownTicks, charges, toggleable, noCastCCA, showOnHud); }
    }

    private static final Map<class_2960, List<Definition>> DEFINITIONS = new LinkedHashMap<>();

    private RoleSkill() {}

    /** Adds skills to a role; a definition with an id the role already has replaces the old one in place. */
    public static void register(SRERole role, Definition... definitions) {
        List<Definition> list = DEFINITIONS.computeIfAbsent(role.identifier(), id -> new ArrayList<>());
        for (Definition definition : definitions) {
            int at = -1;
            for (int i = 0; i < list.size(); i++) if (list.get(i).id().equals(definition.id())) at = i;
            if (at >= 0) list.set(at, definition); else list.add(definition);
        }
    }

    public static List<Definition> getDefinitions(class_2960 roleId) {
        return List.copyOf(DEFINITIONS.getOrDefault(roleId, List.of()));
    }

    /** The registered definition with this skill id, in any role, or null. */
    public static Definition findDefinition(class_2960 skillId) {
        for (List<Definition> list : DEFINITIONS.values())
            for (Definition definition : list) if (definition.id().equals(skillId)) return definition;
        return null;
    }

    /** Key press path: the player's role, its skill in slot {@code index}, and the target if any. */
    public static boolean beginUse(class_3222 player, UUID target, int index, Phase phase, boolean sneaking) {
        SRERole role = SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        if (role == null) return false;
        return useUnified(player, role, getDefinitions(role.identifier()), target, index, phase, sneaking);
    }

    /** Sneaking selects the slot after {@code index} (the role's shifted skill) when the role has one. */
    public static boolean useUnified(class_3222 player, SRERole role, List<Definition> definitions, UUID victim, int index,
                                     Phase phase, boolean sneaking) {
        int slot = sneaking && index + 1 < definitions.size() ? index + 1 : index;
        if (slot < 0 || slot >= definitions.size()) return false;
        return use(player, role, definitions.get(slot), victim, phase);
    }

    /** Host use of a skill by id: the player's role must own it; gate, cooldown, charges, handler, then cooldown starts. */
    public static boolean useSkill(class_3222 player, class_2960 skillId, UUID target) {
        SRERole role = SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        if (role == null) return false;
        for (Definition definition : getDefinitions(role.identifier()))
            if (definition.id().equals(skillId)) return use(player, role, definition, target, Phase.PRESS);
        return false;
    }

    private static boolean use(class_3222 player, SRERole role, Definition definition, UUID target, Phase phase) {
        if (!OnRoleSkillUse.BEFORE.invoker().allowUse(player, role)) return false;
        SREAbilityPlayerComponent ability = SREAbilityPlayerComponent.KEY.get(player);
        boolean ready = ability.isSkillReady(definition);
        if (!ready) return false;
        boolean used = definition.handler().use(new RoleSkillContext(player, target, definition.id(), phase, true, definition, ability));
        if (used) {
            ability.markSkillUsed(definition);
            ability.sync();
        }
        return used;
    }
}
