/*
 * Builds the HUD status text for one skill of a player. Special states such as passive,
 * eliminated, locked, exhausted and a few progress views take priority, and the check order
 * decides which state wins. Otherwise the text shows the tick count from SkillCooldowns.remaining,
 * rounded up to seconds, or a ready label.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

public final class SkillStatusText {
    public static class_2561 status(class_1657 player, String skill) {
        // Passive skills get their label before the alive check, so they read the same for
        // eliminated players.
        if (skill.equals("role_passive")) return class_2561.method_43471("hud.anshar.passive");
        if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)) return class_2561.method_43471("hud.anshar.eliminated");
        if (skill.equals("subaru_accuse")) return class_2561.method_43469("hud.anshar.uses", ((SubaruComponent)SubaruComponent.KEY.get(player)).getAccusationsRemaining());
        if (skill.equals("subaru_confide") && ((SubaruComponent)SubaruComponent.KEY.get(player)).isAbilityLocked()) return class_2561.method_43471("hud.anshar.locked");
        if (skill.equals("rem_guard") && !((RemComponent)RemComponent.KEY.get(player)).canUseGuard()) return class_2561.method_43471("hud.anshar.exhausted");
        // A used ability reads as exhausted even if it is also locked; an unlocked, unused one
        // falls through to the cooldown text, and remaining gives it zero, so it shows as ready.
        if (skill.equals("kira_bites_the_dust")) {
            KiraComponent kira = KiraComponent.KEY.get(player);
            if (kira.isDustUsed()) return class_2561.method_43471("hud.anshar.exhausted");
            if (!kira.isDustUnlocked()) return class_2561.method_43471("hud.anshar.locked");
        }
        if (skill.equals("kira_heart_attack")) {
            KiraComponent kira = KiraComponent.KEY.get(player);
            if (!kira.isHeartUnlocked()) return class_2561.method_43471("hud.anshar.locked");
            // The heart attack is exhausted after two uses, but only once it is unlocked.
            if (kira.getHeartUses() >= 2) return class_2561.method_43471("hud.anshar.exhausted");
        }
        if (skill.equals("scp_049_action") && ((Scp049Component)Scp049Component.KEY.get(player)).hasMarkedTarget()) {
            // While a target is marked, the countdown comes from the mark ticks, not the cooldown.
            return class_2561.method_43469("hud.anshar.cure_ready", SkillCooldowns.seconds(((Scp049Component)Scp049Component.KEY.get(player)).getMarkTicks()));
        }
        // This check comes before the cooldown lookup, so stasis without Lion's Heart never shows
        // a timer.
        if (skill.equals("regulus_stasis") && !((RegulusComponent)RegulusComponent.KEY.get(player)).isLionsHeartActive()) {
            return class_2561.method_43471("hud.anshar.need_contract");
        }
        int remaining = SkillCooldowns.remaining(player, skill);
        if (skill.equals("regulus_contract") && ((RegulusComponent)RegulusComponent.KEY.get(player)).isLionsHeartActive()) {
            return class_2561.method_43469("hud.anshar.contract_permanent", SkillCooldowns.seconds(remaining));
        }
        if (skill.equals("serial_retarget")) {
            SerialKillerComponent hunt = SerialKillerComponent.KEY.get(player);
            class_1657 target = player.method_37908().method_18470(hunt.target);
            // The hunt view needs both remaining hunt ticks and a target this world can find;
            // otherwise the ready text still shows the retarget cooldown.
            if (hunt.remainingTicks() > 0 && target != null) {
                return class_2561.method_43469("hud.anshar.hunt_status", target.method_5476(), SkillCooldowns.seconds(hunt.remainingTicks()), SkillCooldowns.seconds(remaining));
            }
            return class_2561.method_43469("hud.anshar.hunt_ready", SkillCooldowns.seconds(remaining));
        }
        if (skill.equals("wanderer_patrol")) {
            WandererComponent wanderer = WandererComponent.KEY.get(player);
            return class_2561.method_43469("hud.anshar.patrol_status", wanderer.remainingUses(), SkillCooldowns.seconds(wanderer.patrolTicks()), SkillCooldowns.seconds(remaining));
        }
        if (skill.equals("lawliet_scan")) {
            // Shows the current cooldown beside the cooldown that RoleReworkRules gives for the
            // scan count so far.
            return class_2561.method_43469("hud.anshar.risk_status", SkillCooldowns.seconds(remaining), RoleReworkRules.lawlietCooldown(LawlietComponent.KEY.get(player).getScanCount()));
        }
        if (skill.equals("thunder_supply")) {
            // Shows kills against a fixed goal of 2.
            return class_2561.method_43469("hud.anshar.demolition_status", DemolitionComponent.KEY.get(player).kills(), 2, SkillCooldowns.seconds(remaining));
        }
        if (skill.equals("sukuna_kai") && ((JujutsuPlayerComponent)JujutsuPlayerComponent.KEY.get(player)).getKaiCharges() > 0) {
            return class_2561.method_43469("hud.anshar.charge_cooldown", ((JujutsuPlayerComponent)JujutsuPlayerComponent.KEY.get(player)).getKaiCharges(), SkillCooldowns.seconds(remaining));
        }
        // Any cooldown above zero ticks shows at least 1 second, because seconds rounds up.
        return remaining > 0 ? class_2561.method_43469("hud.anshar.cooldown_seconds", SkillCooldowns.seconds(remaining)) : class_2561.method_43471("hud.anshar.ready");
    }
}
