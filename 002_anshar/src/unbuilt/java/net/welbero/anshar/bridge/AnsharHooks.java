/*
 * Holds replaceable handlers as public static slots, each paired with a static wrapper that
 * callers use instead of the field. AnsharHookWiring.installShared fills most slots. Each wrapper
 * checks its slot for null first, so bridge code can call any hook before or without wiring and
 * get a fixed fallback. The nested interfaces give the handler shapes that java.util.function does
 * not cover.
 */
package net.welbero.anshar.bridge;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class AnsharHooks {
  /**
   * Every slot starts null and may be reassigned at any time; reading through the wrappers keeps
   * an unset slot from throwing.
   */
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
   * From here down, installShared does not assign these slots.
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

  private AnsharHooks() {}

  /**
   * Predicate-style wrappers return false when the slot is unset, which callers cannot tell apart
   * from a handler answering false.
   */
  public static boolean isKira(class_1657 player) { return IS_KIRA != null && IS_KIRA.test(player); }
  /**
   * Void wrappers like this one do nothing when their slot is null.
   */
  public static void handleInvestigation(class_3222 investigator, class_1657 target, String clueFamily) { if (WONDER_INVESTIGATION != null) WONDER_INVESTIGATION.handle(investigator, target, clueFamily); }
  public static void recordSkillRelease(class_3222 actor) { if (RECORD_SKILL_RELEASE != null) RECORD_SKILL_RELEASE.accept(actor); }
  /**
   * Unlike the other void wrappers, an unset slot still runs the action directly. When a handler
   * is set, running the action is left to that handler.
   */
  public static void runWithSanLossBypass(Runnable action) { if (RUN_SAN_BYPASS != null) RUN_SAN_BYPASS.accept(action); else action.run(); }
  public static boolean isInsideHostileDomain(class_3222 player) { return IS_INSIDE_HOSTILE_DOMAIN != null && IS_INSIDE_HOSTILE_DOMAIN.test(player); }
  public static void clearLiveCalamity(class_3222 player, WonderOfUComponent component, boolean clearPoison) { if (CLEAR_LIVE_CALAMITY != null) CLEAR_LIVE_CALAMITY.clear(player, component, clearPoison); }
  /**
   * Returns 0L when no tick source is installed, so callers see tick zero rather than an error.
   */
  public static long getLogicalTick(MinecraftServer server) { return GET_LOGICAL_TICK == null ? 0L : GET_LOGICAL_TICK.applyAsLong(server); }
  /**
   * False both when unset and when the handler declines to queue the rewind.
   */
  public static boolean queueBitesDustRewind(MinecraftServer server, UUID kiraUuid, UUID carrierUuid, Map<UUID, Long> deathTicks) { return QUEUE_BITES_DUST_REWIND != null && QUEUE_BITES_DUST_REWIND.queue(server, kiraUuid, carrierUuid, deathTicks); }
  public static boolean isProtected(class_1657 player) { return IS_PROTECTED != null && IS_PROTECTED.test(player); }
  public static boolean isFrozen(class_1657 player) { return IS_FROZEN != null && IS_FROZEN.test(player); }
  public static boolean isInsideSukunaDomain(class_1657 player) { return IS_INSIDE_SUKUNA_DOMAIN != null && IS_INSIDE_SUKUNA_DOMAIN.test(player); }
  public static void markWonderPlayer(class_3222 target, UUID wonderUuid) { if (MARK_WONDER_PLAYER != null) MARK_WONDER_PLAYER.mark(target, wonderUuid); }
  public static boolean isFinalePending(class_3222 player) { return IS_FINALE_PENDING != null && IS_FINALE_PENDING.test(player); }
  public static void notifySkillSound(MinecraftServer server) { if (NOTIFY_SKILL_SOUND != null) NOTIFY_SKILL_SOUND.accept(server); }
  public static void notifyDomainClash(MinecraftServer server) { if (NOTIFY_DOMAIN_CLASH != null) NOTIFY_DOMAIN_CLASH.accept(server); }
  /**
   * An unset slot yields false, the same as a cast the handler refused.
   */
  public static boolean castGojoAbility(class_3222 player, int skill) { return CAST_GOJO_ABILITY != null && CAST_GOJO_ABILITY.cast(player, skill); }
  public static boolean hasBartenderArmor(class_1657 player) { return HAS_BARTENDER_ARMOR != null && HAS_BARTENDER_ARMOR.test(player); }
  public static void resetVoicePlayer(UUID uuid) { if (RESET_VOICE_PLAYER != null) RESET_VOICE_PLAYER.accept(uuid); }
  public static void changeRole(class_3222 player, BridgeRole role) { if (CHANGE_ROLE != null) CHANGE_ROLE.accept(player, role); }
  public static void jjkTickTransition(MinecraftServer server) { if (JJK_TICK_TRANSITION != null) JJK_TICK_TRANSITION.accept(server); }
  /**
   * JJK_BEGIN_IF_AVAILABLE and JJK_ROLLBACK_LETHAL share JjkPairHandler, so argument order carries
   * the meaning: gojo then sukuna here, victim then attacker below.
   */
  public static void jjkBeginIfAvailable(class_3222 gojo, class_3222 sukuna) { if (JJK_BEGIN_IF_AVAILABLE != null) JJK_BEGIN_IF_AVAILABLE.handle(gojo, sukuna); }
  public static void jjkRollback(MinecraftServer server, String reason) { if (JJK_ROLLBACK != null) JJK_ROLLBACK.rollback(server, reason); }
  /**
   * A missing supplier reads as no transition pending.
   */
  public static boolean jjkIsTransitionPending() { return JJK_IS_TRANSITION_PENDING != null && JJK_IS_TRANSITION_PENDING.getAsBoolean(); }
  public static void jjkRollbackLethal(class_3222 victim, class_3222 attacker) { if (JJK_ROLLBACK_LETHAL != null) JJK_ROLLBACK_LETHAL.handle(victim, attacker); }
  public static void ruleDiagnosticsRepair(MinecraftServer server) { if (RULE_DIAGNOSTICS_REPAIR != null) RULE_DIAGNOSTICS_REPAIR.accept(server); }

  /**
   * InvestigationHandler, CalamityClearHandler and BitesDustQueueHandler take three or four
   * arguments, which java.util.function has no type for.
   */
  @FunctionalInterface public interface InvestigationHandler { void handle(class_3222 investigator, class_1657 target, String clueFamily); }
  @FunctionalInterface public interface CalamityClearHandler { void clear(class_3222 player, WonderOfUComponent component, boolean clearPoison); }
  @FunctionalInterface public interface BitesDustQueueHandler { boolean queue(MinecraftServer server, UUID kiraUuid, UUID carrierUuid, Map<UUID, Long> deathTicks); }
  @FunctionalInterface public interface WonderMarkerHandler { void mark(class_3222 target, UUID wonderUuid); }
  @FunctionalInterface public interface GojoCastHandler { boolean cast(class_3222 player, int skill); }
  @FunctionalInterface public interface JjkPairHandler { void handle(class_3222 first, class_3222 second); }
  @FunctionalInterface public interface JjkRollbackHandler { void rollback(MinecraftServer server, String reason); }
}
