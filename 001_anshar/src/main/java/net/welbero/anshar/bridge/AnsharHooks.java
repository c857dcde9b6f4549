/*
 * Routes calls from shared code to role services through public static handler slots: callers use
 * the static wrapper methods, which check the slot for null and otherwise delegate to it. An
 * unbound slot makes predicates return false and getLogicalTick return 0, and makes actions do
 * nothing, except runWithSanLossBypass, which then runs the action itself. Slots are plain mutable
 * static fields with no synchronization, so they must be assigned before the wrappers are relied
 * on. AnsharHookWiring binds some of them; the rest stay null until other code sets them.
 */
package net.welbero.anshar.bridge;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class AnsharHooks {
	/**
	 * These six slots have no wrapper method below, so any code that reads them must check for
	 * null itself.
	 */
	public static BiConsumer<class_3218, class_2561> ROUND_PRESENTATION;
	public static Function<class_3222, class_1799> ROOM_KEY;
	public static Function<class_3218, List<class_243>> IF_STATIONS;
	public static Predicate<class_3222> IF_HAS_TASKS;
	public static Function<class_3218, class_238> IF_PLAY_AREA;
	public static Function<class_3222, class_243> IF_ROOM;
	public static Predicate<class_1657> IS_KIRA;
	public static InvestigationHandler WONDER_INVESTIGATION;
	public static Consumer<class_3222> RECORD_SKILL_RELEASE;
	public static Consumer<Runnable> RUN_SAN_BYPASS;
	public static Predicate<class_3222> IS_INSIDE_HOSTILE_DOMAIN;
	public static CalamityClearHandler CLEAR_LIVE_CALAMITY;
	public static ToLongFunction<MinecraftServer> GET_LOGICAL_TICK;
	public static BitesDustQueueHandler QUEUE_BITES_DUST_REWIND;
	public static Predicate<class_1657> IS_PROTECTED;
	public static Predicate<class_1657> IS_FROZEN;
	public static Predicate<class_1657> IS_INSIDE_SUKUNA_DOMAIN;
	public static WonderMarkerHandler MARK_WONDER_PLAYER;
	public static Predicate<class_3222> IS_FINALE_PENDING;
	public static Consumer<MinecraftServer> NOTIFY_SKILL_SOUND;
	public static Consumer<MinecraftServer> NOTIFY_DOMAIN_CLASH;
	/**
	 * No slot from here to the end of the list is assigned in AnsharHookWiring, so their wrappers
	 * stay no-ops or return false until something else binds them.
	 */
	public static GojoCastHandler CAST_GOJO_ABILITY;
	public static Predicate<class_1657> HAS_BARTENDER_ARMOR;
	public static Consumer<UUID> RESET_VOICE_PLAYER;
	public static BiConsumer<class_3222, BridgeRole> CHANGE_ROLE;
	public static Consumer<MinecraftServer> JJK_TICK_TRANSITION;
	public static JjkPairHandler JJK_BEGIN_IF_AVAILABLE;
	public static JjkRollbackHandler JJK_ROLLBACK;
	public static BooleanSupplier JJK_IS_TRANSITION_PENDING;
	public static JjkPairHandler JJK_ROLLBACK_LETHAL;
	public static Consumer<MinecraftServer> RULE_DIAGNOSTICS_REPAIR;

	private AnsharHooks() {
	}

	/**
	 * With no handler, no player ever counts as Kira.
	 */
	public static boolean isKira(class_1657 player) { return IS_KIRA != null && IS_KIRA.test(player); }
	public static void handleInvestigation(class_3222 investigator, class_1657 target, String clueFamily) {
		if (WONDER_INVESTIGATION != null) WONDER_INVESTIGATION.handle(investigator, target, clueFamily);
	}
	/**
	 * clueFamily is passed through as given; this class attaches no meaning to it.
	 */
	@FunctionalInterface
	public interface InvestigationHandler {
		void handle(class_3222 investigator, class_1657 target, String clueFamily);
	}
	public static void recordSkillRelease(class_3222 actor) {
		if (RECORD_SKILL_RELEASE != null) RECORD_SKILL_RELEASE.accept(actor);
	}
	/**
	 * Unlike the other action wrappers, an unbound slot still runs the action, just without the
	 * handler wrapped around it.
	 */
	public static void runWithSanLossBypass(Runnable action) {
		if (RUN_SAN_BYPASS != null) RUN_SAN_BYPASS.accept(action);
		else action.run();
	}
	public static boolean isInsideHostileDomain(class_3222 player) {
		return IS_INSIDE_HOSTILE_DOMAIN != null && IS_INSIDE_HOSTILE_DOMAIN.test(player);
	}
	public static void clearLiveCalamity(class_3222 player, WonderOfUComponent component, boolean clearPoison) {
		if (CLEAR_LIVE_CALAMITY != null) CLEAR_LIVE_CALAMITY.clear(player, component, clearPoison);
	}
	/**
	 * Returns 0L when unbound, which callers cannot tell apart from a real tick value of 0.
	 */
	public static long getLogicalTick(MinecraftServer server) {
		return GET_LOGICAL_TICK == null ? 0L : GET_LOGICAL_TICK.applyAsLong(server);
	}
	/**
	 * Unbound gives false, the same answer as a handler that declined to queue; deathTicks reaches
	 * the handler as the same map reference.
	 */
	public static boolean queueBitesDustRewind(MinecraftServer server, UUID kiraUuid, UUID carrierUuid, Map<UUID, Long> deathTicks) {
		return QUEUE_BITES_DUST_REWIND != null
				&& QUEUE_BITES_DUST_REWIND.queue(server, kiraUuid, carrierUuid, deathTicks);
	}
	public static boolean isProtected(class_1657 player) { return IS_PROTECTED != null && IS_PROTECTED.test(player); }
	public static boolean isFrozen(class_1657 player) { return IS_FROZEN != null && IS_FROZEN.test(player); }
	public static boolean isInsideSukunaDomain(class_1657 player) {
		return IS_INSIDE_SUKUNA_DOMAIN != null && IS_INSIDE_SUKUNA_DOMAIN.test(player);
	}
	public static void markWonderPlayer(class_3222 target, UUID wonderUuid) {
		if (MARK_WONDER_PLAYER != null) MARK_WONDER_PLAYER.mark(target, wonderUuid);
	}
	public static boolean isFinalePending(class_3222 player) {
		return IS_FINALE_PENDING != null && IS_FINALE_PENDING.test(player);
	}
	public static void notifySkillSound(MinecraftServer server) {
		if (NOTIFY_SKILL_SOUND != null) NOTIFY_SKILL_SOUND.accept(server);
	}
	public static void notifyDomainClash(MinecraftServer server) {
		if (NOTIFY_DOMAIN_CLASH != null) NOTIFY_DOMAIN_CLASH.accept(server);
	}
	/**
	 * skill is forwarded as-is with no range check here; unbound reports false, as if the cast did
	 * not happen.
	 */
	public static boolean castGojoAbility(class_3222 player, int skill) {
		return CAST_GOJO_ABILITY != null && CAST_GOJO_ABILITY.cast(player, skill);
	}
	public static boolean hasBartenderArmor(class_1657 player) {
		return HAS_BARTENDER_ARMOR != null && HAS_BARTENDER_ARMOR.test(player);
	}
	public static void resetVoicePlayer(UUID uuid) {
		if (RESET_VOICE_PLAYER != null) RESET_VOICE_PLAYER.accept(uuid);
	}
	public static void changeRole(class_3222 player, BridgeRole role) {
		if (CHANGE_ROLE != null) CHANGE_ROLE.accept(player, role);
	}
	public static void jjkTickTransition(MinecraftServer server) {
		if (JJK_TICK_TRANSITION != null) JJK_TICK_TRANSITION.accept(server);
	}
	public static void jjkBeginIfAvailable(class_3222 gojo, class_3222 sukuna) {
		if (JJK_BEGIN_IF_AVAILABLE != null) JJK_BEGIN_IF_AVAILABLE.handle(gojo, sukuna);
	}
	/**
	 * reason is forwarded unchanged and is discarded when no handler is bound.
	 */
	public static void jjkRollback(MinecraftServer server, String reason) {
		if (JJK_ROLLBACK != null) JJK_ROLLBACK.rollback(server, reason);
	}
	/**
	 * Without a handler, no transition is ever reported as pending.
	 */
	public static boolean jjkIsTransitionPending() {
		return JJK_IS_TRANSITION_PENDING != null && JJK_IS_TRANSITION_PENDING.getAsBoolean();
	}
	/**
	 * Argument order matters: the victim goes to the handler's first parameter and the attacker to
	 * its second.
	 */
	public static void jjkRollbackLethal(class_3222 victim, class_3222 attacker) {
		if (JJK_ROLLBACK_LETHAL != null) JJK_ROLLBACK_LETHAL.handle(victim, attacker);
	}
	public static void ruleDiagnosticsRepair(MinecraftServer server) {
		if (RULE_DIAGNOSTICS_REPAIR != null) RULE_DIAGNOSTICS_REPAIR.accept(server);
	}

	/**
	 * Named interfaces cover handler shapes that the java.util.function types used above do not,
	 * including the three- and four-argument ones.
	 */
	@FunctionalInterface public interface CalamityClearHandler { void clear(class_3222 player, WonderOfUComponent component, boolean clearPoison); }
	@FunctionalInterface public interface BitesDustQueueHandler { boolean queue(MinecraftServer server, UUID kiraUuid, UUID carrierUuid, Map<UUID, Long> deathTicks); }
	@FunctionalInterface public interface WonderMarkerHandler { void mark(class_3222 target, UUID wonderUuid); }
	@FunctionalInterface public interface GojoCastHandler { boolean cast(class_3222 player, int skill); }
	@FunctionalInterface public interface JjkPairHandler { void handle(class_3222 first, class_3222 second); }
	@FunctionalInterface public interface JjkRollbackHandler { void rollback(MinecraftServer server, String reason); }
}
