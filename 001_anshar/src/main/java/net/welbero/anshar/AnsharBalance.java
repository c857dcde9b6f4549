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
    public static final int HOMEMADE_BOMB_PRICE = 100;
    public static final double HOMEMADE_BOMB_RADIUS = 1.5D;
    public static final int REAL_GRENADE_PRICE = 725;
    public static final int BOMB_AGENT_COST = 250;
    /**
     * Converted through secondsToTicks, 45 seconds is 900 ticks.
     */
    public static final int BOMB_AGENT_COOLDOWN_SECONDS = 45;
    public static final double BOMB_AGENT_RADIUS = 3.0D;
    public static final int MAGICIAN_STARTING_WANDS = 1;
    public static final int MAGICIAN_INVISIBILITY_SECONDS = 4;
    public static final int MAGICIAN_WAND_PRICE = 200;

    public static final int LAWLIET_INVESTIGATION_COOLDOWN_SECONDS = 35;
    public static final int LAWLIET_SCAN_SECONDS = 18;
    public static final float LAWLIET_NATURAL_SAN_LOSS_MULTIPLIER = 0.40F;
    public static final double LAWLIET_PROFILE_RANGE = 6.0D;
    public static final int LAWLIET_MINIMUM_PLAYERS = 8;
    public static final float LAWLIET_ROLE_POOL_CHANCE = 0.35F;

    public static final double SCP_049_MARK_RANGE = 8.0D;
    public static final double SCP_049_CURE_RANGE = 2.25D;
    public static final int SCP_049_MARK_DURATION_SECONDS = 30;
    public static final int SCP_049_MARK_COOLDOWN_SECONDS = 40;
    public static final int SCP_049_FAILED_CURE_COOLDOWN_SECONDS = 90;
    public static final int SCP_049_FAILED_CURE_SLOWNESS_SECONDS = 20;
    /**
     * Together with the maximum this gives a 90 to 150 second window, or 1800 to 3000 ticks. Keep
     * the minimum at or below the maximum.
     */
    public static final int SCP_049_OUTBREAK_MIN_SECONDS = 90;
    public static final int SCP_049_OUTBREAK_MAX_SECONDS = 150;
    /**
     * The near band (12) is smaller than the mid band (28). Change both together so the order
     * holds.
     */
    public static final double SCP_049_OUTBREAK_NEAR_DISTANCE = 12.0D;
    public static final double SCP_049_OUTBREAK_MID_DISTANCE = 28.0D;
    public static final int SCP_049_MINIMUM_PLAYERS = 8;
    public static final float SCP_049_ROLE_POOL_CHANCE = 0.30F;

    public static final double WONDER_SAFE_DISTANCE = 16.0D;
    public static final double WONDER_FOLLOW_DISTANCE = 12.0D;
    public static final double WONDER_FOLLOW_DOT = 0.65D;
    /**
     * Already in ticks because of the _TICKS suffix, so it is not passed through secondsToTicks.
     * 40 ticks is 2 seconds.
     */
    public static final int WONDER_FOLLOW_TICKS = 40;
    public static final double WONDER_AIM_DOT = 0.985D;
    public static final int WONDER_AIM_TICKS = 6;
    /**
     * Drain falls with distance: near 0.030, mid 0.015, far 0.006.
     */
    public static final float WONDER_SAN_DRAIN_NEAR = 0.030F;
    public static final float WONDER_SAN_DRAIN_MID = 0.015F;
    public static final float WONDER_SAN_DRAIN_FAR = 0.006F;
    /**
     * Near (4) stays below mid (9). Beyond mid the far values apply.
     */
    public static final double WONDER_NEAR_DISTANCE = 4.0D;
    public static final double WONDER_MID_DISTANCE = 9.0D;
    /**
     * Event chances follow the same near, mid and far order as the drain values.
     */
    public static final float WONDER_EVENT_CHANCE_NEAR = 0.100F;
    public static final float WONDER_EVENT_CHANCE_MID = 0.055F;
    public static final float WONDER_EVENT_CHANCE_FAR = 0.025F;
    /**
     * The low threshold (0.25) sits below the mid threshold (0.50). Each pairs with the event
     * multiplier of the same level.
     */
    public static final float WONDER_LOW_SAN_THRESHOLD = 0.25F;
    public static final float WONDER_MID_SAN_THRESHOLD = 0.50F;
    public static final float WONDER_LOW_SAN_EVENT_MULTIPLIER = 0.25F;
    public static final float WONDER_MID_SAN_EVENT_MULTIPLIER = 0.50F;
    public static final int WONDER_EVENT_COOLDOWN_SECONDS = 10;
    public static final int WONDER_SLIP_SECONDS = 5;
    /**
     * The curse range runs from 6 to 8 seconds, which is 120 to 160 ticks.
     */
    public static final int WONDER_CURSE_MIN_SECONDS = 6;
    public static final int WONDER_CURSE_MAX_SECONDS = 8;
    public static final int WONDER_SAN_DEATH_SECONDS = 15;
    /**
     * In ticks, not seconds: 800 ticks is 40 seconds at 20 ticks per second.
     */
    public static final int WONDER_POISON_TICKS = 800;
    public static final float WONDER_ATTACK_MISS_CHANCE = 0.55F;
    public static final float WONDER_MISINFORMATION_CHANCE = 0.50F;
    public static final int WONDER_ILLUSION_COOLDOWN_SECONDS = 70;
    public static final int WONDER_ILLUSION_SECONDS = 8;
    public static final double WONDER_ILLUSION_VIEW_DISTANCE = 32.0D;
    public static final double WONDER_ILLUSION_VIEW_DOT = 0.80D;
    public static final int WONDER_FATE_SECONDS = 60;
    public static final int WONDER_REQUIRED_CALAMITY_DEATHS = 2;

    public static final int SUBARU_CONFIDE_COOLDOWN_SECONDS = 90;
    public static final double SUBARU_CONFIDE_RANGE = 4.0D;
    public static final float SUBARU_FIRST_RETURN_SAN_COST = 0.250F;
    public static final float SUBARU_SECOND_RETURN_SAN_COST = 0.450F;
    public static final float SUBARU_CONFIDE_SAN_COST = 0.150F;
    public static final float SUBARU_FORBIDDEN_SPEECH_SAN_COST = 0.080F;

    public static final int REM_GUARD_COOLDOWN_SECONDS = 70;
    public static final int REM_GUARD_DURATION_SECONDS = 15;
    public static final int REM_GUARD_MAX_USES = 4;
    public static final double REM_GUARD_RANGE = 4.0D;
    public static final float REM_GUARD_SAN_RESTORE = 0.200F;
    public static final float REM_GUARD_PERMANENT_CAP_COST = 0.080F;
    public static final float REM_NATURAL_SAN_LOSS_MULTIPLIER = 0.650F;
    public static final float REM_FATE_SAN_COST = 0.600F;

    public static final int KIRA_BOMB_ONE_COOLDOWN_SECONDS = 45;
    public static final double KIRA_BOMB_ONE_RANGE = 5.5D;
    public static final double KIRA_BOMB_ONE_TRIGGER_RADIUS = 1.35D;
    public static final float KIRA_BOMB_ONE_SAN_COST = 0.450F;
    public static final int KIRA_BOMB_ONE_DISORIENT_SECONDS = 4;
    public static final int KIRA_HEART_UNLOCK_SECONDS = 120;
    public static final int KIRA_HEART_COOLDOWN_SECONDS = 85;
    public static final int KIRA_HEART_MAX_USES = 3;
    public static final int KIRA_HEART_CHASE_SECONDS = 8;
    public static final float KIRA_HEART_EXECUTE_SAN_THRESHOLD = 0.300F;
    public static final float KIRA_HEART_SAN_COST = 0.600F;
    public static final int KIRA_HEART_INTERRUPT_SECONDS = 5;
    public static final int KIRA_DUST_UNLOCK_SECONDS = 240;
    public static final double KIRA_DUST_TARGET_RANGE = 8.0D;
    public static final float KIRA_NATURAL_SAN_LOSS_MULTIPLIER = 0.350F;

    public static final int REGULUS_CONTRACT_COOLDOWN_SECONDS = 90;
    public static final int REGULUS_STASIS_COOLDOWN_SECONDS = 45;
    public static final int REGULUS_STASIS_DURATION_SECONDS = 10;
    public static final double REGULUS_STASIS_RADIUS = 6.0D;

    public static final int GOJO_BLUE_COOLDOWN_SECONDS = 30;
    public static final int GOJO_PURPLE_COOLDOWN_SECONDS = 60;
    public static final int GOJO_DOMAIN_COOLDOWN_SECONDS = 120;
    public static final int SUKUNA_KAI_COOLDOWN_SECONDS = 25;
    public static final int SUKUNA_HACHI_COOLDOWN_SECONDS = 50;
    public static final int SUKUNA_DOMAIN_COOLDOWN_SECONDS = 100;

    public static final int GOJO_CLEANSE_INTERVAL_SECONDS = 2;
    public static final int SUKUNA_AWAKENING_SECONDS = 15;
    public static final double GOJO_BLUE_RANGE = 12.0D;
    public static final double GOJO_PURPLE_RADIUS = 5.0D;
    public static final double GOJO_DOMAIN_RADIUS = 8.0D;
    public static final double SUKUNA_KAI_RANGE = 10.0D;
    public static final double SUKUNA_HACHI_RANGE = 3.0D;
    public static final double SUKUNA_DOMAIN_RADIUS = 10.0D;
    public static final int GOJO_DOMAIN_SECONDS = 8;
    public static final int SUKUNA_DOMAIN_SECONDS = 10;
    // Domain durations used during the fated showdown.
    public static final int FATED_GOJO_DOMAIN_SECONDS = 10;
    public static final int FATED_SUKUNA_DOMAIN_SECONDS = 12;
    /**
     * At 20 seconds this is 400 ticks, the value hard-coded in the diagnostics detail line. Update
     * both together.
     */
    public static final int DOMAIN_CLASH_COOLDOWN_SECONDS = 20;

    public static final int GHOUL_COOLDOWN_SECONDS = 30;
    public static final int SERIAL_KILL_REWARD = 50;
    public static final int SERIAL_KNIFE_COOLDOWN_SECONDS = 12;
    public static final int WANDERER_MISTAKE_COOLDOWN_SECONDS = 30;
    public static final int PRIESTESS_MISTAKES = 2;
    public static final int ARMS_DEALER_AIRDROP_PRICE = 250;
    /**
     * The resale price is 50 below the airdrop purchase price.
     */
    public static final int AIRDROP_RESALE_PRICE = 200;
    public static final int SHEN_YING_COST = 150;
    public static final int SHEN_YING_COOLDOWN_SECONDS = 30;
    public static final double SHEN_YING_VERTICAL_VELOCITY = 1.5D;
    public static final int SKELETON_REVIVES = 1;
    public static final int SKELETON_INITIAL_KNIFE_COOLDOWN_SECONDS = 6;
    public static final int SKELETON_ESCAPE_INVISIBILITY_SECONDS = 5;
    public static final int SKELETON_ESCAPE_SPEED_SECONDS = 4;
    public static final int SKELETON_REVIVED_KNIFE_COOLDOWN_SECONDS = 20;
    public static final int PRESIDENT_RELIC_HOLDERS = 2;
    public static final int PRESIDENT_BODIES_REQUIRED = 2;
    public static final int PRESIDENT_BARRIER_SECONDS = 8;
    public static final int PRESIDENT_COOLDOWN_SECONDS = 30;
    public static final float PRESIDENT_RANDOM_RELIC_CHANCE = 0.50F;

    public static final int SAVAGE_MISTAKE_SLOWNESS_SECONDS = 8;

    /**
     * Holder of constants and static helpers only, so it is never instantiated.
     */
    /**
     * Springtrap values are the tweaks springtrap_highlight_cooldown/_duration, springtrap_g_cooldown/
     * _duration and springtrap_dread_radius of AnsharNumericConfig; applyTweaks() refreshes them after
     * the tweaks are loaded or edited.
     */
    public static int SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS;
    public static int SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS;
    public static int SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS;
    public static int SPRINGTRAP_G_BUFF_DURATION_SECONDS;
    public static double SPRINGTRAP_DREAD_RADIUS;

    static {
        applyTweaks();
    }

    public static void applyTweaks() {
        SPRINGTRAP_HIGHLIGHT_COOLDOWN_SECONDS = tweak("springtrap_highlight_cooldown");
        SPRINGTRAP_HIGHLIGHT_DURATION_SECONDS = tweak("springtrap_highlight_duration");
        SPRINGTRAP_G_BUFF_COOLDOWN_SECONDS = tweak("springtrap_g_cooldown");
        SPRINGTRAP_G_BUFF_DURATION_SECONDS = tweak("springtrap_g_duration");
        SPRINGTRAP_DREAD_RADIUS = AnsharNumericConfig.value("springtrap_dread_radius");
    }

    private static int tweak(String id) {
        return (int) Math.round(AnsharNumericConfig.value(id));
    }

    private AnsharBalance() {
    }

    /**
     * Multiplies by 20 ticks per second, so 45 seconds becomes 900 ticks. Negative input gives
     * negative ticks, and there is no overflow guard.
     */
    public static int secondsToTicks(int seconds) {
        return seconds * 20;
    }

    /**
     * Half of the available players rounded up, at least one; zero when no players are available.
     */
    public static int priestessTargetCount(int availablePlayers) {
        // For 5 players the result is 3, for 4 it is 2, and for 1 it is 1. Zero or negative input
        // returns 0.
        return availablePlayers <= 0 ? 0 : Math.max(1, (availablePlayers + 1) / 2);
    }
}
