/*
 * Holds the balance numbers for roles and abilities in two kinds of static fields: final constants
 * fixed in code, and non-final fields that applyTweaks fills from AnsharNumericConfig by key. The
 * static initializer calls applyTweaks once when the class is first initialized, and any later
 * call overwrites every configurable field with the current config values. Integer fields pass
 * through tweak, which rounds the config's number, while double fields take it unrounded. Callers
 * read the fields directly, converting second counts with secondsToTicks, and priestessTargetCount
 * derives a target count from a player total.
 */
package net.welbero.anshar;

import net.welbero.anshar.config.AnsharNumericConfig;

/**
 * Balance values for Anshar roles and abilities.
 *
 * Durations suffixed with {@code _SECONDS} are converted to ticks at 20 ticks per second through
 * {@link #secondsToTicks(int)}.
 */
public final class AnsharBalance {
    public static final int THUNDER_STARTING_BOMBS = 3;
    public static final int THUNDER_STARTING_BALANCE = 25;
    /**
     * Non-final fields such as this one have no initializer of their own; their value is whatever
     * applyTweaks last assigned from the config key it names, so changing the number means
     * changing the config or the key used in applyTweaks, not this line.
     */
    public static int HOMEMADE_BOMB_PRICE;
    public static final double HOMEMADE_BOMB_RADIUS = 1.5D;
    public static int REAL_GRENADE_PRICE;
    public static int BOMB_AGENT_COST;
    public static int BOMB_AGENT_COOLDOWN_SECONDS;
    public static final double BOMB_AGENT_RADIUS = 3.0D;
    public static final int MAGICIAN_STARTING_WANDS = 1;
    public static int MAGICIAN_INVISIBILITY_SECONDS;
    public static int MAGICIAN_WAND_PRICE;

    public static int LAWLIET_INVESTIGATION_COOLDOWN_SECONDS;
    public static final int LAWLIET_SCAN_SECONDS = 18;
    public static final float LAWLIET_NATURAL_SAN_LOSS_MULTIPLIER = 0.40F;
    public static final double LAWLIET_PROFILE_RANGE = 6.0D;
    public static final int LAWLIET_MINIMUM_PLAYERS = 8;
    public static final float LAWLIET_ROLE_POOL_CHANCE = 0.35F;

    public static final double SCP_049_MARK_RANGE = 8.0D;
    public static final double SCP_049_CURE_RANGE = 2.25D;
    /**
     * At 20 ticks per second this 30-second mark lasts secondsToTicks(30) = 600 ticks, and the
     * 40-second cooldown on the next line comes to 800.
     */
    public static final int SCP_049_MARK_DURATION_SECONDS = 30;
    public static final int SCP_049_MARK_COOLDOWN_SECONDS = 40;
    public static final int SCP_049_FAILED_CURE_COOLDOWN_SECONDS = 90;
    public static final int SCP_049_FAILED_CURE_SLOWNESS_SECONDS = 20;
    /**
     * Bounds of the outbreak window in seconds, 90 and 150, which secondsToTicks turns into 1800
     * and 3000 ticks.
     */
    public static final int SCP_049_OUTBREAK_MIN_SECONDS = 90;
    public static final int SCP_049_OUTBREAK_MAX_SECONDS = 150;
    public static final double SCP_049_OUTBREAK_NEAR_DISTANCE = 12.0D;
    public static final double SCP_049_OUTBREAK_MID_DISTANCE = 28.0D;
    public static final int SCP_049_MINIMUM_PLAYERS = 8;
    public static final float SCP_049_ROLE_POOL_CHANCE = 0.30F;

    public static double WONDER_SAFE_DISTANCE;
    public static double WONDER_FOLLOW_DISTANCE;
    public static final double WONDER_FOLLOW_DOT = 0.65D;
    /**
     * Already a tick count, unlike the _SECONDS fields, so it must not go through secondsToTicks;
     * 40 ticks is two seconds.
     */
    public static final int WONDER_FOLLOW_TICKS = 40;
    public static final double WONDER_AIM_DOT = 0.985D;
    /**
     * Also in ticks: 6 ticks is 0.3 seconds.
     */
    public static final int WONDER_AIM_TICKS = 6;
    public static final float WONDER_SAN_DRAIN_NEAR = 0.030F;
    public static final float WONDER_SAN_DRAIN_MID = 0.015F;
    public static final float WONDER_SAN_DRAIN_FAR = 0.006F;
    /**
     * The near and mid distances are read from config while the matching NEAR, MID and FAR drain
     * and event-chance constants stay fixed, so a config change moves these distances without
     * altering those rates.
     */
    public static double WONDER_NEAR_DISTANCE;
    public static double WONDER_MID_DISTANCE;
    public static final float WONDER_EVENT_CHANCE_NEAR = 0.100F;
    public static final float WONDER_EVENT_CHANCE_MID = 0.055F;
    public static final float WONDER_EVENT_CHANCE_FAR = 0.025F;
    public static final float WONDER_LOW_SAN_THRESHOLD = 0.25F;
    public static final float WONDER_MID_SAN_THRESHOLD = 0.50F;
    public static final float WONDER_LOW_SAN_EVENT_MULTIPLIER = 0.25F;
    public static final float WONDER_MID_SAN_EVENT_MULTIPLIER = 0.50F;
    public static int WONDER_EVENT_COOLDOWN_SECONDS;
    public static final int WONDER_SLIP_SECONDS = 5;
    /**
     * Minimum and maximum in seconds; 6 and 8 give 120 and 160 ticks after secondsToTicks.
     */
    public static final int WONDER_CURSE_MIN_SECONDS = 6;
    public static final int WONDER_CURSE_MAX_SECONDS = 8;
    public static final int WONDER_SAN_DEATH_SECONDS = 15;
    /**
     * A tick count rather than seconds: 800 ticks is 40 seconds at 20 ticks per second.
     */
    public static final int WONDER_POISON_TICKS = 800;
    public static final float WONDER_ATTACK_MISS_CHANCE = 0.55F;
    public static final float WONDER_MISINFORMATION_CHANCE = 0.50F;
    public static int WONDER_ILLUSION_COOLDOWN_SECONDS;
    public static int WONDER_ILLUSION_SECONDS;
    public static double WONDER_ILLUSION_VIEW_DISTANCE;
    public static final double WONDER_ILLUSION_VIEW_DOT = 0.80D;
    public static int WONDER_FATE_SECONDS;
    public static int WONDER_REQUIRED_CALAMITY_DEATHS;

    public static int SUBARU_CONFIDE_COOLDOWN_SECONDS;
    public static double SUBARU_CONFIDE_RANGE;
    public static final float SUBARU_FIRST_RETURN_SAN_COST = 0.250F;
    public static final float SUBARU_SECOND_RETURN_SAN_COST = 0.450F;
    public static final float SUBARU_CONFIDE_SAN_COST = 0.150F;
    public static final float SUBARU_FORBIDDEN_SPEECH_SAN_COST = 0.080F;

    public static int REM_GUARD_COOLDOWN_SECONDS;
    public static final int REM_GUARD_DURATION_SECONDS = 15;
    /**
     * A count of uses, not a duration, so no tick conversion applies; unlike KIRA_HEART_MAX_USES
     * it comes from config and is rounded to a whole number by tweak.
     */
    public static int REM_GUARD_MAX_USES;
    public static double REM_GUARD_RANGE;
    public static final float REM_GUARD_SAN_RESTORE = 0.200F;
    public static final float REM_GUARD_PERMANENT_CAP_COST = 0.080F;
    public static final float REM_NATURAL_SAN_LOSS_MULTIPLIER = 0.650F;
    public static final float REM_FATE_SAN_COST = 0.600F;

    public static int KIRA_BOMB_ONE_COOLDOWN_SECONDS;
    public static double KIRA_BOMB_ONE_RANGE;
    public static final double KIRA_BOMB_ONE_TRIGGER_RADIUS = 1.35D;
    public static final float KIRA_BOMB_ONE_SAN_COST = 0.450F;
    public static final int KIRA_BOMB_ONE_DISORIENT_SECONDS = 4;
    public static int KIRA_HEART_UNLOCK_SECONDS;
    public static int KIRA_HEART_COOLDOWN_SECONDS;
    public static final int KIRA_HEART_MAX_USES = 3;
    public static final int KIRA_HEART_CHASE_SECONDS = 8;
    public static final float KIRA_HEART_EXECUTE_SAN_THRESHOLD = 0.300F;
    public static final float KIRA_HEART_SAN_COST = 0.600F;
    public static final int KIRA_HEART_INTERRUPT_SECONDS = 5;
    public static int KIRA_DUST_UNLOCK_SECONDS;
    public static double KIRA_DUST_TARGET_RANGE;
    public static final float KIRA_NATURAL_SAN_LOSS_MULTIPLIER = 0.350F;

    public static int REGULUS_CONTRACT_COOLDOWN_SECONDS;
    public static int REGULUS_STASIS_COOLDOWN_SECONDS;
    public static int REGULUS_STASIS_DURATION_SECONDS;
    public static double REGULUS_STASIS_RADIUS;

    public static int GOJO_BLUE_COOLDOWN_SECONDS;
    public static int GOJO_PURPLE_COOLDOWN_SECONDS;
    public static int GOJO_DOMAIN_COOLDOWN_SECONDS;
    public static int SUKUNA_KAI_COOLDOWN_SECONDS;
    public static int SUKUNA_HACHI_COOLDOWN_SECONDS;
    public static int SUKUNA_DOMAIN_COOLDOWN_SECONDS;

    public static final int GOJO_CLEANSE_INTERVAL_SECONDS = 2;
    public static final int SUKUNA_AWAKENING_SECONDS = 15;
    public static double GOJO_BLUE_RANGE;
    public static double GOJO_PURPLE_RADIUS;
    public static double GOJO_DOMAIN_RADIUS;
    public static double SUKUNA_KAI_RANGE;
    public static double SUKUNA_HACHI_RANGE;
    public static double SUKUNA_DOMAIN_RADIUS;
    public static final int GOJO_DOMAIN_SECONDS = 8;
    public static final int SUKUNA_DOMAIN_SECONDS = 10;
    // Domain durations used during the fated showdown.
    public static final int FATED_GOJO_DOMAIN_SECONDS = 10;
    public static final int FATED_SUKUNA_DOMAIN_SECONDS = 12;
    /**
     * 20 seconds is 400 ticks, the figure FatedRuleDiagnostics writes into its detail lines as
     * domain_clash_cooldown.
     */
    public static final int DOMAIN_CLASH_COOLDOWN_SECONDS = 20;

    public static int GHOUL_COOLDOWN_SECONDS;
    public static int SERIAL_KILL_REWARD;
    public static int SERIAL_KNIFE_COOLDOWN_SECONDS;
    public static int WANDERER_MISTAKE_COOLDOWN_SECONDS;
    public static int PRIESTESS_MISTAKES;
    public static int ARMS_DEALER_AIRDROP_PRICE;
    public static int AIRDROP_RESALE_PRICE;
    public static int SHEN_YING_COST;
    public static int SHEN_YING_COOLDOWN_SECONDS;
    public static final double SHEN_YING_VERTICAL_VELOCITY = 1.5D;
    public static final int SKELETON_REVIVES = 1;
    public static final int SKELETON_INITIAL_KNIFE_COOLDOWN_SECONDS = 6;
    public static final int SKELETON_ESCAPE_INVISIBILITY_SECONDS = 5;
    public static final int SKELETON_ESCAPE_SPEED_SECONDS = 4;
    public static final int SKELETON_REVIVED_KNIFE_COOLDOWN_SECONDS = 20;
    public static final int PRESIDENT_RELIC_HOLDERS = 2;
    public static final int PRESIDENT_BODIES_REQUIRED = 2;
    public static int PRESIDENT_BARRIER_SECONDS;
    public static int PRESIDENT_COOLDOWN_SECONDS;
    public static final float PRESIDENT_RANDOM_RELIC_CHANCE = 0.50F;

    public static final int SAVAGE_MISTAKE_SLOWNESS_SECONDS = 8;

    /**
     * The fields without a value here are the tweaks of AnsharNumericConfig that name them (the
     * Springtrap ones springtrap_highlight_cooldown/_duration, springtrap_g_cooldown/_duration and
     * springtrap_dread_radius); applyTweaks() refreshes them after the tweaks are loaded or edited.
     */
    public static int SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS;
    public static int SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS;
    public static int SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS;
    public static int SPRINGTRAP_G_BUFF_DURATION_SECONDS;
    public static double SPRINGTRAP_DREAD_RADIUS;

    static {
        // Runs applyTweaks during class initialization so the config-backed fields are filled
        // before other classes read them; without it they would stay 0 or 0.0 until an explicit
        // call.
        applyTweaks();
    }

    /**
     * Each call reassigns all config-backed fields from the current AnsharNumericConfig values, so
     * calling it again after the config is reloaded or edited is how new numbers take effect; the
     * final constants are untouched. The string ids are config keys and do not always mirror the
     * field names, for example lawliet_cooldown feeds LAWLIET_INVESTIGATION_COOLDOWN_SECONDS and
     * kira_bomb1_cooldown feeds KIRA_BOMB_ONE_COOLDOWN_SECONDS.
     */
    public static void applyTweaks() {
        HOMEMADE_BOMB_PRICE = tweak("homemade_bomb_price");
        REAL_GRENADE_PRICE = tweak("real_grenade_price");
        BOMB_AGENT_COST = tweak("bomb_agent_cost");
        BOMB_AGENT_COOLDOWN_SECONDS = tweak("bomb_agent_cooldown");
        MAGICIAN_INVISIBILITY_SECONDS = tweak("magician_invisibility");
        MAGICIAN_WAND_PRICE = tweak("magician_wand_price");
        LAWLIET_INVESTIGATION_COOLDOWN_SECONDS = tweak("lawliet_cooldown");
        // Double fields skip tweak and keep the config value exactly, so a fractional distance
        // such as 4.5 keeps its fraction, unlike the int cooldowns and prices.
        WONDER_SAFE_DISTANCE = AnsharNumericConfig.value("wonder_safe_distance");
        WONDER_FOLLOW_DISTANCE = AnsharNumericConfig.value("wonder_follow_distance");
        WONDER_NEAR_DISTANCE = AnsharNumericConfig.value("wonder_near_distance");
        WONDER_MID_DISTANCE = AnsharNumericConfig.value("wonder_mid_distance");
        WONDER_EVENT_COOLDOWN_SECONDS = tweak("wonder_event_cooldown");
        WONDER_ILLUSION_COOLDOWN_SECONDS = tweak("wonder_illusion_cooldown");
        WONDER_ILLUSION_SECONDS = tweak("wonder_illusion_seconds");
        WONDER_ILLUSION_VIEW_DISTANCE = AnsharNumericConfig.value("wonder_illusion_view_distance");
        WONDER_FATE_SECONDS = tweak("wonder_fate_seconds");
        WONDER_REQUIRED_CALAMITY_DEATHS = tweak("wonder_calamity_deaths");
        SUBARU_CONFIDE_COOLDOWN_SECONDS = tweak("subaru_confide_cooldown");
        SUBARU_CONFIDE_RANGE = AnsharNumericConfig.value("subaru_confide_range");
        REM_GUARD_COOLDOWN_SECONDS = tweak("rem_guard_cooldown");
        REM_GUARD_MAX_USES = tweak("rem_guard_max_uses");
        REM_GUARD_RANGE = AnsharNumericConfig.value("rem_guard_range");
        KIRA_BOMB_ONE_COOLDOWN_SECONDS = tweak("kira_bomb1_cooldown");
        KIRA_BOMB_ONE_RANGE = AnsharNumericConfig.value("kira_bomb_one_range");
        KIRA_HEART_UNLOCK_SECONDS = tweak("kira_heart_unlock");
        KIRA_HEART_COOLDOWN_SECONDS = tweak("kira_heart_cooldown");
        KIRA_DUST_UNLOCK_SECONDS = tweak("kira_dust_unlock");
        KIRA_DUST_TARGET_RANGE = AnsharNumericConfig.value("kira_dust_target_range");
        REGULUS_CONTRACT_COOLDOWN_SECONDS = tweak("regulus_contract_cooldown");
        REGULUS_STASIS_COOLDOWN_SECONDS = tweak("regulus_stasis_cooldown");
        REGULUS_STASIS_DURATION_SECONDS = tweak("regulus_stasis_duration");
        REGULUS_STASIS_RADIUS = AnsharNumericConfig.value("regulus_stasis_radius");
        GOJO_BLUE_COOLDOWN_SECONDS = tweak("gojo_blue_cooldown");
        GOJO_PURPLE_COOLDOWN_SECONDS = tweak("gojo_purple_cooldown");
        GOJO_DOMAIN_COOLDOWN_SECONDS = tweak("gojo_domain_cooldown");
        SUKUNA_KAI_COOLDOWN_SECONDS = tweak("sukuna_kai_cooldown");
        SUKUNA_HACHI_COOLDOWN_SECONDS = tweak("sukuna_hachi_cooldown");
        SUKUNA_DOMAIN_COOLDOWN_SECONDS = tweak("sukuna_domain_cooldown");
        GOJO_BLUE_RANGE = AnsharNumericConfig.value("gojo_blue_range");
        GOJO_PURPLE_RADIUS = AnsharNumericConfig.value("gojo_purple_radius");
        GOJO_DOMAIN_RADIUS = AnsharNumericConfig.value("gojo_domain_radius");
        SUKUNA_KAI_RANGE = AnsharNumericConfig.value("sukuna_kai_range");
        SUKUNA_HACHI_RANGE = AnsharNumericConfig.value("sukuna_hachi_range");
        SUKUNA_DOMAIN_RADIUS = AnsharNumericConfig.value("sukuna_domain_radius");
        GHOUL_COOLDOWN_SECONDS = tweak("ghoul_cooldown");
        SERIAL_KILL_REWARD = tweak("serial_kill_reward");
        SERIAL_KNIFE_COOLDOWN_SECONDS = tweak("serial_knife_cooldown");
        WANDERER_MISTAKE_COOLDOWN_SECONDS = tweak("wanderer_mistake_cooldown");
        PRIESTESS_MISTAKES = tweak("priestess_mistakes");
        ARMS_DEALER_AIRDROP_PRICE = tweak("arms_dealer_airdrop_price");
        AIRDROP_RESALE_PRICE = tweak("airdrop_resale_price");
        SHEN_YING_COST = tweak("shen_ying_cost");
        SHEN_YING_COOLDOWN_SECONDS = tweak("shen_ying_cooldown");
        PRESIDENT_BARRIER_SECONDS = tweak("president_barrier_seconds");
        PRESIDENT_COOLDOWN_SECONDS = tweak("president_cooldown");
        SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS = tweak("springtrap_highlight_cooldown");
        SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS = tweak("springtrap_highlight_duration");
        SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS = tweak("springtrap_g_cooldown");
        SPRINGTRAP_G_BUFF_DURATION_SECONDS = tweak("springtrap_g_duration");
        SPRINGTRAP_DREAD_RADIUS = AnsharNumericConfig.value("springtrap_dread_radius");
    }

    /**
     * Rounds with Math.round, whose ties go toward positive infinity, so 2.5 becomes 3 and -2.5
     * becomes -2; the long result is narrowed to int, which keeps only the low 32 bits for values
     * outside the int range.
     */
    private static int tweak(String id) {
        return (int) Math.round(AnsharNumericConfig.value(id));
    }

    /**
     * Private and empty so the class is never instantiated; everything is accessed statically.
     */
    private AnsharBalance() {
    }

    /**
     * Fixed rate of 20 ticks per second with no bounds check: 90 seconds gives 1800, a negative
     * input gives a negative tick count, and inputs above 107374182 overflow int.
     */
    public static int secondsToTicks(int seconds) {
        return seconds * 20;
    }

    /**
     * Half of the available players rounded up, at least one; zero when no players are available.
     */
    public static int priestessTargetCount(int availablePlayers) {
        // Adds one before the integer division to round up: 5 players give 6 / 2 = 3, 4 give 5 / 2
        // = 2, 1 gives 1, and 0 or a negative count gives 0.
        return availablePlayers <= 0 ? 0 : Math.max(1, (availablePlayers + 1) / 2);
    }
}
