// Stand-in for StarRailExpress's ability component (not served by any registry): the player's general cooldown and each skill's cooldown/charges.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.api.RoleSkill;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREAbilityPlayerComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREAbilityPlayerComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "ability"), SREAbilityPlayerComponent.class);

    /** One skill's state; charges -1 means unlimited. */
    public static final class SkillState {
        public int cooldown;
        public int charges;
        public boolean toggled;

        public SkillState(int charges) { this.charges = charges; }
    }

    private final class_1657 player;
    public int cooldown;
    private final Map<class_2960, SkillState> skills = new LinkedHashMap<>();

    public SREAbilityPlayerComponent(class_1657 player) { this.player = player; }

    public class_1657 getPlayer() { return player; }
    public void setCooldown(int ticks) { this.cooldown = Math.max(0, ticks); }

    /** The skill's state, created with the registered definition's charges on first use. */
    public SkillState getSkillState(class_2960 skill) {
        return skills.computeIfAbsent(skill, id -> {
            RoleSkill.Definition definition = RoleSkill.findDefinition(id);
            return new SkillState(definition == null ? -1 : definition.charges());
        });
    }

    public void setSkillCooldown(class_2960 skill, int ticks) { getSkillState(skill).cooldown = Math.max(0, ticks); }

    public boolean isSkillReady(RoleSkill.Definition definition) {
        SkillState state = getSkillState(definition.id());
        return state.cooldown <= 0 && state.charges != 0;
    }

    /** After a successful use: the skill's cooldown starts, a charge is spent, a toggle flips. */
    public void markSkillUsed(RoleSkill.Definition definition) {
        SkillState state = getSkillState(definition.id());
        state.cooldown = definition.cooldownTicks();
        if (state.charges > 0) state.charges--;
        if (definition.toggleable()) state.toggled = !state.toggled;
    }

    /** New round: every skill fresh. */
    public void reset() { cooldown = 0; skills.clear(); }

    public void sync() { KEY.sync(player); }

    @Override
    public void serverTick() {
        if (cooldown > 0) cooldown--;
        for (SkillState state : skills.values()) if (state.cooldown > 0) state.cooldown--;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        cooldown = tag.method_10550("cooldown");
        skills.clear();
        class_2499 list = tag.method_10554("skills", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            class_2960 id = class_2960.method_12829(entry.method_10558("id"));
            if (id == null) continue;
            SkillState state = new SkillState(entry.method_10550("charges"));
            state.cooldown = entry.method_10550("cooldown");
            state.toggled = entry.method_10577("toggled");
            skills.put(id, state);
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("cooldown", cooldown);
        class_2499 list = new class_2499();
        skills.forEach((id, state) -> {
            class_2487 entry = new class_2487();
            entry.method_10582("id", id.toString());
            entry.method_10569("cooldown", state.cooldown);
            entry.method_10569("charges", state.charges);
            entry.method_10556("toggled", state.toggled);
            list.add(entry);
        });
        tag.method_10566("skills", list);
    }
}
