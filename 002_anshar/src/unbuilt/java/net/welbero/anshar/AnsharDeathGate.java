package net.welbero.anshar;

import net.minecraft.class_1657;
import net.minecraft.class_2960;

/**
 * 死亡链路中央门闸：按固定顺序询问各角色规则，决定本次死亡放行还是取消。
 */
public final class AnsharDeathGate {

    private AnsharDeathGate() {
    }

    /**
     * 判定死亡是否成立。
     *
     * @return true 放行死亡；false 取消死亡
     */
    public static boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 deathReasonId) {
        // 赌徒授权的击杀 → 放行
        if (GamblerService.isAuthorizedElimination(victim, killer)) return true;

        // 赌徒拦截的击杀 → 取消死亡
        if (GamblerService.shouldBlockDeath(victim, killer)) return false;

        // Springtrap：受保护的目标 → 取消死亡
        if (SpringtrapService.isProtectedVictim(victim)) return false;

        // Springtrap 击杀他人 → 放行
        if (killer != null && killer != victim && SpringtrapService.isSpringtrap(killer)) return true;

        // Regulus 规则不放行 → 取消死亡
        if (!RegulusService.allowDeath(victim)) return false;

        // SCP-049 调查吸收本次击杀 → 取消死亡
        if (Scp049Investigation.absorbHit(victim, killer)) return false;

        // Wonder of U 规则不放行 → 取消死亡
        if (!WonderOfUService.allowDeathAttempt(victim, killer)) return false;

        // Rem 规则不放行 → 取消死亡
        if (!RemService.allowDeath(victim, killer, deathReasonId)) return false;

        // Bites Dust 触发 → 取消死亡
        if (KiraService.tryTriggerBitesDust(victim)) {
            // Both time-rewind outcomes notify Regulus before cancelling the death.
            RegulusService.onTemporalDeath(victim);
            return false;
        }

        // Subaru 接管死亡 → 取消死亡并重置时间线
        if (SubaruService.tryHandleDeath(victim, deathReasonId)) {
            RegulusService.onTemporalDeath(victim);
            CaretakerFacade.onTimelineReset(victim.method_37908());
            return false;
        }

        // Rules are asked in order, and the first one that decides ends the check. A
        // gambler-authorized kill passes even if a later rule would cancel it. Deaths that no rule
        // claims pass here.
        return true;
    }
}
