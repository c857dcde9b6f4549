/*
 * Reports which skills a player's role offers and how many ticks each has left on cooldown. skills
 * turns the player's tactic or anshar-namespace role into skill ids. remaining maps a skill id
 * back to the component or service that stores its cooldown. Some role groups are checked before
 * the skill id and answer for every skill from one stored value. seconds converts a tick count
 * into whole seconds, rounding up, for display.
 */
package net.welbero.anshar;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.component.SubaruIfComponent;
import net.minecraft.class_1657;

/** Lists a player's role skills and reads their remaining cooldowns. */
public final class SkillCooldowns {
    private SkillCooldowns() {}

    /**
     * A tactic skill takes precedence over the role's own skills.
     */
    public static List<String> skills(class_1657 player) {
        String tactic = RoleTacticsService.skill(player);
        if (tactic != null) return List.of(tactic);
        BridgeRole role = AnsharBridge.require().world(player.method_37908()).getRole(player);
        // Roles outside the "anshar" namespace, and players without a role, have no listed skills.
        if (role == null || !role.id().method_12836().equals("anshar")) return List.of();
        return switch (role.id().method_12832()) {
            case "gojo" -> List.of("gojo_blue", "gojo_purple", "gojo_domain");
            case "sukuna" -> List.of("sukuna_kai", "sukuna_hachi", "sukuna_domain");
            case "kira" -> List.of("kira_bomb_one", "kira_heart_attack", "kira_bites_the_dust");
            case "regulus" -> List.of("regulus_contract", "regulus_stasis");
            case "springtrap" -> List.of("springtrap_highlight", "springtrap_buff");
            case "buckshot_gambler" -> List.of("gambler_skill_start_gamble");
            case "scp_049" -> List.of("scp_049_action");
            case "rem" -> List.of("rem_guard");
            case "subaru" -> List.of("subaru_confide", "subaru_accuse");
            case "ghoul" -> List.of("ghoul_eat");
            case "l_lawliet" -> List.of("lawliet_scan");
            case "bomb_agent" -> List.of("bomb_agent_boom");
            case "president" -> List.of("president_barrier");
            case "shen_ying" -> List.of("shen_ying_launch");
            case "wonder_of_u" -> List.of("wonder_illusion");
            case "jack_o_bonnie" -> List.of("jack_ignite");
            // Any anshar role not listed falls back to the single "role_passive" entry.
            default -> List.of("role_passive");
        };
    }

    /**
     * Precedence runs from IdentityService roles to ReZeroService to SubaruIfService and only then
     * to the skill id, so for the first three groups the skill argument is ignored.
     */
    public static int remaining(class_1657 player, String skill) {
        if (IdentityService.role(player) != null) {
            // The dossier stores an absolute tick; subtracting world time and clamping gives what
            // is left. An expiry of 1000 at time 940 returns 60, and a past expiry returns 0.
            return Math.clamp(((PriestessComponent) PriestessComponent.KEY.get(player)).dossier
                    .method_10537(IdentityService.isRole(player, "schemer") ? "eyesReady" : "cooldown")
                    - player.method_37908().method_8510(), 0, Integer.MAX_VALUE);
        }
        // ReZeroService supplies the full answer for its roles.
        if (ReZeroService.role(player) != null) return ReZeroService.remaining(player);
        // Same absolute-tick arithmetic as above, read from the SubaruIfComponent "cooldown"
        // entry.
        if (SubaruIfService.isIf(player)) return Math.clamp(((SubaruIfComponent) SubaruIfComponent.KEY.get(player))
                .data.method_10537("cooldown") - player.method_37908().method_8510(), 0, Integer.MAX_VALUE);
        // Gojo and Sukuna share JujutsuPlayerComponent slots 0 to 4, with slot 2 used by both
        // domain skills.
        int cooldown = switch (skill) {
            case "gojo_blue" -> ((JujutsuPlayerComponent) JujutsuPlayerComponent.KEY.get(player)).getCooldown(0);
            case "gojo_purple" -> ((JujutsuPlayerComponent) JujutsuPlayerComponent.KEY.get(player)).getCooldown(1);
            case "gojo_domain", "sukuna_domain" -> ((JujutsuPlayerComponent) JujutsuPlayerComponent.KEY.get(player))
                    .getCooldown(2);
            case "sukuna_kai" -> ((JujutsuPlayerComponent) JujutsuPlayerComponent.KEY.get(player)).getCooldown(3);
            case "sukuna_hachi" -> ((JujutsuPlayerComponent) JujutsuPlayerComponent.KEY.get(player)).getCooldown(4);
            case "kira_bomb_one" -> ((KiraComponent) KiraComponent.KEY.get(player)).getBombOneCooldown();
            case "kira_heart_attack" -> ((KiraComponent) KiraComponent.KEY.get(player)).getHeartCooldown();
            case "kira_bites_the_dust" -> ((KiraComponent) KiraComponent.KEY.get(player)).getDustCooldown();
            // These skills are reported as always ready.
            case "subaru_accuse", "role_passive" -> 0;
            // Reports 0 while the Lion's Heart state is active, otherwise the contract cooldown.
            case "regulus_contract" -> ((RegulusComponent) RegulusComponent.KEY.get(player)).isLionsHeartActive() ? 0
                    : ((RegulusComponent) RegulusComponent.KEY.get(player)).getContractCooldownTicks();
            case "regulus_stasis" -> ((RegulusComponent) RegulusComponent.KEY.get(player)).getStasisCooldownTicks();
            case "scp_049_action" -> ((Scp049Component) Scp049Component.KEY.get(player)).getMarkCooldownTicks();
            // A world-level cooldown looked up by player UUID and capped to the int range before
            // conversion.
            case "gambler_skill_start_gamble" -> (int) Math.min(Integer.MAX_VALUE,
                    ((GamblerWorldComponent) GamblerWorldComponent.KEY.get(player.method_37908()))
                            .cooldownRemaining(player.method_5667()));
            case "springtrap_highlight" -> (int) ((SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                    .get(player.method_37908())).gHighlightCooldownRemaining();
            case "springtrap_buff" -> (int) ((SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                    .get(player.method_37908())).gBuffCooldownRemaining();
            case "springtrap_ability" -> {
                SpringtrapWorldComponent state = (SpringtrapWorldComponent) SpringtrapWorldComponent.KEY
                        .get(player.method_37908());
                // Uses whichever Springtrap cooldown matches the current mode.
                yield (int) (state.isHighlightMode() ? state.gHighlightCooldownRemaining()
                        : state.gBuffCooldownRemaining());
            }
            // Unknown skill ids fall back to the bridge's generic ability cooldown.
            default -> AnsharBridge.require().ability(player).cooldown();
        };
        // Negative component values are reported as ready.
        return Math.max(0, cooldown);
    }

    /**
     * Ceiling division by 20 with negatives treated as 0: 0 ticks gives 0, 20 gives 1, and 21
     * gives 2.
     */
    public static long seconds(int ticks) { return (Math.max(0, ticks) + 19L) / 20L; }
}
