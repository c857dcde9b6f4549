/*
 * Builds the status line shown under one of a player's skills by testing the player's role and
 * then the skill id in a fixed order, and returning the first match. Role checks come first. A
 * scavenger rat, a player with an identity role, a ReZero role or a Subaru If player gets a
 * role-wide status that ignores the skill id. Past those, per-skill branches read the matching
 * component for uses, locks, charges or goals. Anything not caught falls back to the generic
 * cooldown or ready text, so moving a branch changes which later branches can ever be reached.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.MirrorFormComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.ScavengerComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

public final class SkillStatusText {
    /**
     * role_passive is answered before the alive check, so a passive skill shows the same text even
     * for an eliminated player.
     */
    public static class_2561 status(class_1657 player, String skillId) {
        if (ScavengerService.isRat(player)) {
            var component = ScavengerComponent.KEY.get(player);
            // In the moment phase the first argument is seconds left: (deadline - method_8510 +
            // 19) / 20 rounds up, so 21 ticks show 2 and 20 show 1, and Math.max keeps a passed
            // deadline at 0. Otherwise the line shows income against the goal.
            return component.moment
                    ? class_2561.method_43469("hud.anshar.scavenger_moment",
                    Math.max(0, (component.deadline - player.method_37908().method_8510() + 19) / 20), component.goal)
                    : class_2561.method_43469("hud.anshar.scavenger_income", component.income, component.goal);
        }
        // Any non-null identity role takes this branch, and every argument below comes from the
        // PriestessComponent dossier, whatever the role.
        if (IdentityService.role(player) != null) {
            var data = PriestessComponent.KEY.get(player).dossier;
            if (IdentityService.isRole(player, "the_entity")) {
                var form = MirrorFormComponent.KEY.get(player);
                // The early-transformation text shows only while both flags are set, with
                // remainingTicks rounded up to seconds. Otherwise the line shows the shields and
                // the dossier's crossUses count.
                return form.earlyTransformation && form.transformed
                        ? class_2561.method_43469("hud.anshar.entity_early_status", form.shields, Math.max(0, (form.remainingTicks + 19) / 20))
                        : class_2561.method_43469("hud.anshar.entity_status", form.shields, data.method_10550("crossUses"));
            }
            if (IdentityService.isRole(player, "schemer")) {
                // Both dossier values are read as longs and treated as points in time. Each
                // becomes seconds left by subtracting the world's method_8510, rounding up and
                // flooring at 0.
                return class_2561.method_43469("hud.anshar.schemer_status", Math.max(0, (data.method_10537("eyesReady") - player.method_37908().method_8510() + 19) / 20), Math.max(0, (data.method_10537("cooldown") - player.method_37908().method_8510() + 19) / 20));
            }
            // mistakes is floored at 0 so a negative stored count never shows, and the last
            // argument is this skill's own cooldown rather than a dossier value.
            return class_2561.method_43469(
                    "hud.anshar.identity_status",
                    data.method_10550("progress"),
                    data.method_10550("goal"),
                    Math.max(0, data.method_10550("mistakes")),
                    SkillCooldowns.seconds(SkillCooldowns.remaining(player, skillId))
            );
        }
        // ReZero and Subaru If players hand their whole status to their services, skipping every
        // skill-specific branch below.
        if (ReZeroService.role(player) != null) {
            return ReZeroService.status(player);
        }
        if (SubaruIfService.isIf(player)) {
            return SubaruIfService.status(player);
        }
        if (skillId.equals("role_passive")) {
            return class_2561.method_43471("hud.anshar.passive");
        }
        // From here on, only players the bridge reports as alive and in survival reach the
        // per-skill checks; everyone else sees the eliminated text.
        if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
            return class_2561.method_43471("hud.anshar.eliminated");
        }
        if (skillId.equals("subaru_accuse")) {
            return class_2561.method_43469("hud.anshar.uses", SubaruComponent.KEY.get(player).getAccusationsRemaining());
        }
        // Confide and guard only override the text when locked or exhausted; otherwise they fall
        // through to the generic cooldown text.
        if (skillId.equals("subaru_confide") && SubaruComponent.KEY.get(player).isAbilityLocked()) {
            return class_2561.method_43471("hud.anshar.locked");
        }
        if (skillId.equals("rem_guard") && !RemComponent.KEY.get(player).canUseGuard()) {
            return class_2561.method_43471("hud.anshar.exhausted");
        }
        // If the dust chain is inactive and the skill is unused and unlocked, this falls through
        // to the generic cooldown text.
        if (skillId.equals("kira_bites_the_dust")) {
            KiraComponent kira = KiraComponent.KEY.get(player);
            // An active chain outranks the used and locked states, and shows the component's dust
            // cooldown instead of the SkillCooldowns entry.
            if (kira.isDustChainActive()) return class_2561.method_43469("hud.kira.chain_active", SkillCooldowns.seconds(kira.getDustCooldown()));
            if (kira.isDustUsed()) return class_2561.method_43471("hud.anshar.exhausted");
            if (!kira.isDustUnlocked()) return class_2561.method_43471("hud.anshar.locked");
        }
        if (skillId.equals("kira_heart_attack")) {
            KiraComponent kira = KiraComponent.KEY.get(player);
            if (!kira.isHeartUnlocked()) return class_2561.method_43471("hud.anshar.locked");
            // At KIRA_HEART_MAX_USES uses the skill shows exhausted.
            if (kira.getHeartUses() >= AnsharBalance.KIRA_HEART_MAX_USES) return class_2561.method_43471("hud.anshar.exhausted");
        }
        // This skill always returns here with its two cooldowns, cure counts and kill goal, so the
        // shared cooldown is never shown for it.
        if (skillId.equals("scp_049_action")) {
            Scp049Component scp = Scp049Component.KEY.get(player);
            return class_2561.method_43469(
                    "hud.scp_049.skill_status",
                    SkillCooldowns.seconds(scp.getMarkCooldownTicks()),
                    SkillCooldowns.seconds(scp.getCycleCooldownTicks()),
                    scp.getSuccessfulCures(),
                    scp.getFailedCures(),
                    scp.getKillGoal()
            );
        }
        // Read once and shared by every branch below; the Kira and Rem cases above reach the
        // generic text through it when they don't return.
        int remaining = SkillCooldowns.remaining(player, skillId);
        // While Lion's Heart is active, the contract shows its permanent text with the component's
        // own cooldown, and remaining is ignored.
        if (skillId.equals("regulus_contract") && RegulusComponent.KEY.get(player).isLionsHeartActive()) {
            return class_2561.method_43469("hud.anshar.contract_permanent", SkillCooldowns.seconds(RegulusComponent.KEY.get(player).getContractCooldownTicks()));
        }
        // With no cooldown left, the text names whichever stasis form Lion's Heart selects; with
        // cooldown left, it falls to the generic text.
        if (skillId.equals("regulus_stasis") && remaining == 0) {
            return class_2561.method_43471(RegulusComponent.KEY.get(player).isLionsHeartActive() ? "hud.regulus.field_available" : "hud.regulus.impulse_available");
        }
        if (skillId.equals("serial_retarget")) {
            var component = SerialKillerComponent.KEY.get(player);
            // The lookup gives null when the target is not in this world. The hunt text needs both
            // a running timer and a found target; otherwise the ready text still shows the
            // cooldown.
            class_1657 targetPlayer = player.method_37908().method_18470(component.target);
            if (component.remainingTicks() > 0 && targetPlayer != null) {
                return class_2561.method_43469("hud.anshar.hunt_status", targetPlayer.method_5476(), SkillCooldowns.seconds(component.remainingTicks()), SkillCooldowns.seconds(remaining));
            }
            return class_2561.method_43469("hud.anshar.hunt_ready", SkillCooldowns.seconds(remaining));
        }
        if (skillId.equals("wanderer_patrol")) {
            var component = WandererComponent.KEY.get(player);
            return class_2561.method_43469("hud.anshar.patrol_status", component.remainingUses(), SkillCooldowns.seconds(component.patrolTicks()), SkillCooldowns.seconds(remaining));
        }
        // Shows the current cooldown next to RoleReworkRules.lawlietCooldown, which is computed
        // from the scan count.
        if (skillId.equals("lawliet_scan")) return class_2561.method_43469("hud.anshar.risk_status",
                SkillCooldowns.seconds(remaining),
                RoleReworkRules.lawlietCooldown(LawlietComponent.KEY.get(player).getScanCount()));
        if (skillId.equals("thunder_supply")) {
            return class_2561.method_43469("hud.anshar.demolition_status", DemolitionComponent.KEY.get(player).kills(), DemolitionComponent.KEY.get(player).goal(), SkillCooldowns.seconds(remaining));
        }
        // Only while charges remain does kai show its charge count; at zero it gets the generic
        // text.
        if (skillId.equals("sukuna_kai") && JujutsuPlayerComponent.KEY.get(player).getKaiCharges() > 0) {
            return class_2561.method_43469("hud.anshar.charge_cooldown", JujutsuPlayerComponent.KEY.get(player).getKaiCharges(), SkillCooldowns.seconds(remaining));
        }
        // Fallback for every other skill: seconds left while remaining is positive, and the ready
        // text at zero.
        return remaining > 0
                ? class_2561.method_43469("hud.anshar.cooldown_seconds", SkillCooldowns.seconds(remaining))
                : class_2561.method_43471("hud.anshar.ready");
    }
}
