/*
 * Decides whether a player's death goes through. allowDeath runs its checks in a fixed order, and
 * the first check that decides returns: true lets the death happen, false prevents it. So an
 * expiring or command-authorized victim always dies, even if a later Springtrap, Regulus or Subaru
 * check would have blocked the death.
 */
package net.welbero.anshar;

import net.minecraft.class_1657;
import net.minecraft.class_2960;

/**
 * 玩家死亡判定的统一拦截管线。
 *
 * <p>顺序敏感：越靠前的判定越优先决定放行或拦截。</p>
 */
public final class AnsharDeathGate {
    private AnsharDeathGate() {
    }

    public static boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 reason) {
        if (IdentityService.isExpiring(victim) || RoleCombatRules.commandAuthorized(victim)) return true;
        if (IdentityService.authorizedNote(victim, killer)) return true;
        if (RoleCombatRules.blockDeath(victim, killer, reason)) return false;
        if (GamblerService.isAuthorizedElimination(victim, killer)) return true;
        if (GamblerService.shouldBlockDeath(victim, killer)) return false;
        if (IdentityService.triggerEarlyTransformation(victim, killer, reason)) return false;
        if (SpringtrapService.isProtectedVictim(victim)) return false;
        if (IdentityService.absorb(victim, killer)) return false;
        // Only a Springtrap killing someone else skips the Regulus, Re:Zero, SCP-049 and later
        // absorbers. The calls before and after this line receive killer as given, including null.
        if (killer != null && killer != victim && SpringtrapService.isSpringtrap(killer)) return true;
        if (!RegulusService.allowDeath(victim)) return false;
        if (ReZeroService.absorb(victim, killer, reason)) return false;
        if (Scp049Investigation.absorbHit(victim, killer)) return false;
        if (!WonderOfUService.allowDeathAttempt(victim, killer)) return false;
        if (!RemService.allowDeath(victim, killer, reason)) return false;
        if (SubaruIfService.tryReturn(victim, killer, reason)) return false;
        // A death handled by Subaru also counts as a temporal death for Regulus and resets the
        // caretaker timeline in the victim's world.
        if (SubaruService.tryHandleDeath(victim, reason)) {
            RegulusService.onTemporalDeath(victim);
            CaretakerFacade.onTimelineReset(victim.method_37908());
            return false;
        }
        // A death prevented by Kira's Bites the Dust is also passed to Regulus as a temporal death.
        if (KiraService.tryTriggerBitesDust(victim)) {
            RegulusService.onTemporalDeath(victim);
            return false;
        }
        return true;
    }
}
