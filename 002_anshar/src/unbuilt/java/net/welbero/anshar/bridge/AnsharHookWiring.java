/*
 * Connects AnsharHooks to the game services by putting service methods into its static slots.
 * Bridge code that calls the AnsharHooks wrappers reaches these services only after installShared
 * has run. Before that, every wrapper falls back to its null default.
 */
package net.welbero.anshar.bridge;

import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.SixEyesPerceptionService;
import net.welbero.anshar.SubaruService;
import net.welbero.anshar.WonderOfUService;

public final class AnsharHookWiring {
  private AnsharHookWiring() {}

  /**
   * Initializes JackOBonnieService first, then assigns fifteen slots; CAST_GOJO_ABILITY,
   * HAS_BARTENDER_ARMOR, RESET_VOICE_PLAYER, CHANGE_ROLE, the JJK slots and
   * RULE_DIAGNOSTICS_REPAIR are left as they are by this method.
   */
  public static void installShared() {
    JackOBonnieService.initialize();
    AnsharHooks.IS_KIRA = KiraService::isKira;
    AnsharHooks.WONDER_INVESTIGATION = (investigator, target, family) -> WonderOfUService.handleInvestigation(investigator, target, family);
    AnsharHooks.RECORD_SKILL_RELEASE = SixEyesPerceptionService::recordSkillRelease;
    AnsharHooks.RUN_SAN_BYPASS = RemService::runWithSanLossBypass;
    AnsharHooks.IS_INSIDE_HOSTILE_DOMAIN = JujutsuService::isInsideHostileDomain;
    AnsharHooks.CLEAR_LIVE_CALAMITY = (player, component, clearPoison) -> WonderOfUService.clearLiveCalamity(player, component, clearPoison);
    AnsharHooks.GET_LOGICAL_TICK = SubaruService::getLogicalTick;
    AnsharHooks.QUEUE_BITES_DUST_REWIND = SubaruService::queueBitesDustRewind;
    AnsharHooks.IS_PROTECTED = RegulusService::isProtected;
    AnsharHooks.IS_FROZEN = RegulusService::isFrozen;
    AnsharHooks.IS_INSIDE_SUKUNA_DOMAIN = JujutsuService::isInsideSukunaDomain;
    AnsharHooks.MARK_WONDER_PLAYER = WonderOfUService::markPlayer;
    AnsharHooks.IS_FINALE_PENDING = FatedShowdownService::isFinalePending;
    AnsharHooks.NOTIFY_SKILL_SOUND = FatedShowdownService::notifySkillSound;
    AnsharHooks.NOTIFY_DOMAIN_CLASH = FatedShowdownService::notifyDomainClash;
  }
}
