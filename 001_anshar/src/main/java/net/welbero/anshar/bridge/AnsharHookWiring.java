/*
 * Initializes a fixed set of role services and then points the nullable hook slots in AnsharHooks
 * at static methods of those services. Shared code that calls the AnsharHooks wrappers reaches the
 * real logic this way without referring to the services directly. Until installShared runs, those
 * wrappers fall back to their unbound behaviour: false, 0, doing nothing, or running the action
 * directly.
 */
package net.welbero.anshar.bridge;

import net.welbero.anshar.AbilityVisuals;
import net.welbero.anshar.DustChainService;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.ReZeroItems;
import net.welbero.anshar.ReZeroService;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.RoleTestCommands;
import net.welbero.anshar.RoundRulesService;
import net.welbero.anshar.ScavengerService;
import net.welbero.anshar.Scp049Investigation;
import net.welbero.anshar.SixEyesPerceptionService;
import net.welbero.anshar.SubaruIfService;
import net.welbero.anshar.SubaruService;
import net.welbero.anshar.WonderOfUService;

public final class AnsharHookWiring {
	private AnsharHookWiring() {
	}

	/**
	 * Only the slots assigned below are bound here; the rest of AnsharHooks, such as ROOM_KEY,
	 * CAST_GOJO_ABILITY and the JJK slots, stays null unless other code assigns it.
	 */
	public static void installShared() {
		IdentityService.initialize();
		ScavengerService.initialize();
		RoleTestCommands.initialize();
		ReZeroItems.initialize();
		ReZeroService.initialize();
		SubaruIfService.initialize();
		RoundRulesService.initialize();
		AbilityVisuals.initialize();
		DustChainService.initialize();
		Scp049Investigation.initialize();
		JackOBonnieService.initialize();
		// Hooks are assigned after every initialize call, so any of those services that queried
		// AnsharHooks while initializing would still get the unbound defaults.
		AnsharHooks.IS_KIRA = KiraService::isKira;
		AnsharHooks.WONDER_INVESTIGATION = WonderOfUService::handleInvestigation;
		AnsharHooks.RECORD_SKILL_RELEASE = SixEyesPerceptionService::recordSkillRelease;
		AnsharHooks.RUN_SAN_BYPASS = RemService::runWithSanLossBypass;
		AnsharHooks.IS_INSIDE_HOSTILE_DOMAIN = JujutsuService::isInsideHostileDomain;
		AnsharHooks.CLEAR_LIVE_CALAMITY = WonderOfUService::clearLiveCalamity;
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
