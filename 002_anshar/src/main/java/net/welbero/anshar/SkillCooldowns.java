/*
 * Lists the skill names a player's HUD should show and turns each skill into its remaining
 * cooldown in ticks, then into whole seconds. skills picks names from the player's tactic or
 * bridge role. remaining maps each name to the component that holds its timer, falling back to the
 * bridge ability. seconds rounds those ticks up for display.
 */
package net.welbero.anshar;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.minecraft.class_1657;

public final class SkillCooldowns {
    private SkillCooldowns() {
    }

    /**
     * Returns the ordered skill names for this player's current role; callers pass each name to
     * remaining, so the strings here must match its cases.
     */
    public static List<String> skills(class_1657 player) {
        String tactic = RoleTacticsService.skill(player);
        // A tactic skill replaces every role skill, so the role is not looked up at all.
        if (tactic != null) return List.of(tactic);
        BridgeRole role = AnsharBridge.require().world(player.method_37908()).getRole(player);
        // With no role, or when the role id's method_12836 value is not "anshar", the list is
        // empty and nothing is shown.
        if (role == null || !role.id().method_12836().equals("anshar")) return List.of();
        return switch (role.id().method_12832()) {
            case "gojo" -> List.of("gojo_blue", "gojo_purple", "gojo_domain");
            case "sukuna" -> List.of("sukuna_kai", "sukuna_hachi", "sukuna_domain");
            case "kira" -> List.of("kira_bomb_one", "kira_heart_attack", "kira_bites_the_dust");
            case "regulus" -> List.of("regulus_contract", "regulus_stasis");
            case "springtrap" -> List.of("springtrap_highlight", "springtrap_buff");
            case "subaru" -> List.of("subaru_confide", "subaru_accuse");
            // Roles with a single skill share this nested switch; any other id gets
            // "role_passive", which remaining reports as zero.
            default -> List.of(switch (role.id().method_12832()) {
                case "buckshot_gambler" -> "gambler_skill_start_gamble";
                case "scp_049" -> "scp_049_action";
                case "rem" -> "rem_guard";
                case "ghoul" -> "ghoul_eat";
                case "l_lawliet" -> "lawliet_scan";
                case "bomb_agent" -> "bomb_agent_boom";
                case "president" -> "president_barrier";
                case "shen_ying" -> "shen_ying_launch";
                case "wonder_of_u" -> "wonder_illusion";
                case "jack_o_bonnie" -> "jack_ignite";
                default -> "role_passive";
            });
        };
    }

    /**
     * Picks the cooldown source by skill name. Per-player timers come from player components,
     * while Springtrap and gambler timers come from world components. Never returns a negative
     * value.
     */
    public static int remaining(class_1657 player, String skill) {
        int ticks = switch (skill) {
            case "gojo_blue" -> JujutsuPlayerComponent.KEY.get(player).getCooldown(0);
            case "gojo_purple" -> JujutsuPlayerComponent.KEY.get(player).getCooldown(1);
            // Both domains read jujutsu slot 2, so using one domain starts the cooldown shown for
            // the other.
            case "gojo_domain", "sukuna_domain" ->
                    JujutsuPlayerComponent.KEY.get(player).getCooldown(2);
            case "sukuna_kai" -> JujutsuPlayerComponent.KEY.get(player).getCooldown(3);
            case "sukuna_hachi" -> JujutsuPlayerComponent.KEY.get(player).getCooldown(4);
            case "kira_bomb_one" -> KiraComponent.KEY.get(player).getBombOneCooldown();
            case "kira_heart_attack" -> KiraComponent.KEY.get(player).getHeartCooldown();
            case "regulus_contract" -> RegulusComponent.KEY.get(player).getContractCooldownTicks();
            case "regulus_stasis" -> RegulusComponent.KEY.get(player).getStasisCooldownTicks();
            case "springtrap_highlight" -> (int) SpringtrapWorldComponent.KEY.get(player.method_37908()).gHighlightCooldownRemaining();
            case "springtrap_buff" -> (int) SpringtrapWorldComponent.KEY.get(player.method_37908()).gBuffCooldownRemaining();
            case "springtrap_ability" -> {
                SpringtrapWorldComponent springtrap = SpringtrapWorldComponent.KEY.get(player.method_37908());
                yield (int) (springtrap.isHighlightMode() ? springtrap.gHighlightCooldownRemaining() : springtrap.gBuffCooldownRemaining());
            }
            // The gambler cooldown is capped at Integer.MAX_VALUE before the int cast so a huge
            // value cannot wrap to a negative one.
            case "gambler_skill_start_gamble" ->
                    (int) Math.min(Integer.MAX_VALUE, GamblerWorldComponent.KEY.get(player.method_37908()).cooldownRemaining(player.method_5667()));
            // While a target is marked the action is its cure, which the mark cooldown does not hold.
            case "scp_049_action" -> {
                Scp049Component scp = Scp049Component.KEY.get(player);
                yield scp.hasMarkedTarget() ? 0 : scp.getMarkCooldownTicks();
            }
            // These skills have no timer of their own here, so they always report zero ticks.
            case "subaru_accuse", "role_passive", "kira_bites_the_dust" -> 0;
            // Any other name, including tactic skills and single-skill roles such as "rem_guard"
            // or "lawliet_scan", uses the bridge's ability cooldown.
            default -> AnsharBridge.require().ability(player).cooldown();
        };
        // Clamps negative values, so a source that counts past zero reads as ready.
        return Math.max(0, ticks);
    }

    /**
     * Rounds up to whole seconds at 20 ticks each: 0 gives 0, 1 gives 1, 20 gives 1 and 21 gives
     * 2; negatives count as 0, and long math keeps Integer.MAX_VALUE + 19 from overflowing.
     */
    public static long seconds(int ticks) {
        return (Math.max(0L, ticks) + 19L) / 20L;
    }
}
