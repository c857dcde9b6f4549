/*
 * Rewrites stored config values that still exactly match earlier shipped defaults, choosing which
 * resets apply from the revision number saved in the file. migrate works on the numeric tweak map
 * loaded by AnsharNumericConfig and stamps REVISION_KEY into it; migrateGambler updates
 * AnsharConfig.BuckshotGambler fields against its own GAMBLER_REVISION. Both return whether the
 * caller should treat the config as migrated.
 */
package net.welbero.anshar.config;

import java.util.Map;

public final class BalanceDefaults {
    // A durable revision prevents old files from re-applying previous numeric defaults on every boot.
    public static final String REVISION_KEY = "_balance_revision";
    public static final double REVISION = 6;
    /**
     * An entry is reset only when the loaded value equals it exactly and the id is defined as a
     * tweak; ids such as lawliet_scan_seconds have no definition, so defaults.containsKey skips
     * them.
     */
    private static final java.util.Map<String, Double> PREVIOUS = java.util.Map.ofEntries(java.util.Map.entry("homemade_bomb_price", 100.0), java.util.Map.entry("bomb_agent_cost", 500.0), java.util.Map.entry("bomb_agent_cooldown", 45.0), java.util.Map.entry("magician_invisibility", 4.0), java.util.Map.entry("lawliet_cooldown", 35.0), java.util.Map.entry("lawliet_scan_seconds", 18.0), java.util.Map.entry("lawliet_profile_range", 6.0), java.util.Map.entry("scp049_mark_range", 12.0), java.util.Map.entry("scp049_mark_duration", 40.0), java.util.Map.entry("scp049_mark_cooldown", 25.0), java.util.Map.entry("wonder_event_cooldown", 10.0), java.util.Map.entry("wonder_illusion_cooldown", 70.0), java.util.Map.entry("wonder_illusion_seconds", 8.0), java.util.Map.entry("wonder_illusion_view_distance", 32.0), java.util.Map.entry("wonder_fate_seconds", 60.0), java.util.Map.entry("subaru_confide_cooldown", 90.0), java.util.Map.entry("rem_guard_cooldown", 70.0), java.util.Map.entry("rem_guard_duration", 15.0), java.util.Map.entry("rem_guard_max_uses", 4.0), java.util.Map.entry("kira_bomb1_cooldown", 45.0), java.util.Map.entry("kira_bomb_one_range", 5.5), java.util.Map.entry("kira_heart_unlock", 120.0), java.util.Map.entry("kira_heart_cooldown", 85.0), java.util.Map.entry("kira_dust_unlock", 240.0), java.util.Map.entry("kira_dust_target_range", 8.0), java.util.Map.entry("regulus_contract_cooldown", 90.0), java.util.Map.entry("regulus_stasis_cooldown", 45.0), java.util.Map.entry("regulus_stasis_duration", 10.0), java.util.Map.entry("regulus_stasis_radius", 6.0),
            java.util.Map.entry("gojo_blue_cooldown", 30.0), java.util.Map.entry("gojo_purple_cooldown", 60.0), java.util.Map.entry("gojo_domain_cooldown", 120.0), java.util.Map.entry("sukuna_kai_cooldown", 25.0), java.util.Map.entry("sukuna_hachi_cooldown", 50.0), java.util.Map.entry("sukuna_domain_cooldown", 100.0), java.util.Map.entry("gojo_blue_range", 12.0), java.util.Map.entry("gojo_purple_radius", 5.0), java.util.Map.entry("gojo_domain_radius", 8.0), java.util.Map.entry("sukuna_kai_range", 10.0), java.util.Map.entry("sukuna_domain_radius", 10.0), java.util.Map.entry("ghoul_cooldown", 30.0), java.util.Map.entry("serial_kill_reward", 50.0), java.util.Map.entry("serial_knife_cooldown", 12.0), java.util.Map.entry("wanderer_mistake_cooldown", 30.0), java.util.Map.entry("priestess_mistakes", 2.0), java.util.Map.entry("arms_dealer_airdrop_price", 250.0), java.util.Map.entry("airdrop_resale_price", 200.0), java.util.Map.entry("shen_ying_cooldown", 25.0), java.util.Map.entry("president_barrier_seconds", 8.0), java.util.Map.entry("president_cooldown", 30.0));

    private BalanceDefaults() {}

    public static final int GAMBLER_REVISION = 2;

    /** Moves known old gambler defaults to the current values for configs older
     *  than {@link #GAMBLER_REVISION}; values that differ from the old defaults
     *  are kept. Returns whether the migration ran. */
    public static boolean migrateGambler(AnsharConfig.BuckshotGambler gambler, int revision) {
        // Configs at revision 2 or above return false unchanged.
        if (revision >= GAMBLER_REVISION) return false;
        // Each field moves only if it equals the old value exactly, so a cooldown of 111 stays
        // 111.
        if (gambler.gamble_cooldown == 110) gambler.gamble_cooldown = 90;
        if (gambler.gamble_cooldown_max == 170) gambler.gamble_cooldown_max = 150;
        if (gambler.gambler_min_item_spawn == 2) gambler.gambler_min_item_spawn = 3;
        // A max spawn of 3 moves to 4; a max of 5 only does so for revision-zero files.
        if (gambler.gambler_max_item_spawn == 3 || (revision < 1 && gambler.gambler_max_item_spawn == 5)) gambler.gambler_max_item_spawn = 4;
        // Returns true for every config older than GAMBLER_REVISION, even if no field matched.
        return true;
    }

    // Returns true when the file predates the current revision, so load rewrites it.
    public static boolean migrate(java.util.Map<String, Double> loaded, java.util.Map<String, Double> defaults) {
        // Tracing a file at revision 3.0: it passes this check, gets the stasis pin and the
        // Gojo/Sukuna resets, skips the revision-3 block, then is stamped and returns true at the
        // revision-2 branch.
        Double revision = loaded.get(REVISION_KEY);
        if (revision != null && Double.isFinite(revision) && revision >= REVISION) return false;

        // Overwritten regardless of its stored value for every file below REVISION.
        loaded.put("regulus_stasis_duration", 6.0);
        // Files older than revision 4: reset the earlier Gojo/Sukuna cooldown defaults.
        if (revision == null || revision < 4) {
            for (var entry : java.util.Map.of("gojo_blue_cooldown", 35.0, "gojo_purple_cooldown", 70.0, "sukuna_kai_cooldown", 35.0, "sukuna_hachi_cooldown", 65.0).entrySet()) {
                // Double.equals compares exactly and is false when the id is missing, so only
                // untouched old values such as a Gojo blue cooldown of 35 are replaced, here by
                // the current default of 30.
                if (entry.getValue().equals(loaded.get(entry.getKey()))) loaded.put(entry.getKey(), defaults.get(entry.getKey()));
            }
        }

        // Restore only this version's old defaults; deliberate administrator choices survive.
        if (revision == null || revision < 3) {
            // Calling equals on the constant avoids unboxing a missing entry.
            if (Double.valueOf(75.0).equals(loaded.get("shen_ying_cost"))) loaded.put("shen_ying_cost", 50.0);
            if (Double.valueOf(40.0).equals(loaded.get("shen_ying_cooldown"))) loaded.put("shen_ying_cooldown", 30.0);
            if (Double.valueOf(3.0).equals(loaded.get("magician_invisibility"))) loaded.put("magician_invisibility", 5.0);
        }
        // Files at revision 2 through 5 stop here; the bomb-agent and PREVIOUS resets run only for
        // files with no revision.
        if (revision != null && revision >= 2) {
            loaded.put(REVISION_KEY, REVISION);
            return true;
        }
        // Checked before PREVIOUS, which separately resets a bomb_agent_cost of 500 to the current
        // default.
        if (Double.valueOf(450.0).equals(loaded.get("bomb_agent_cost"))) loaded.put("bomb_agent_cost", 350.0);
        if (Double.valueOf(60.0).equals(loaded.get("bomb_agent_cooldown"))) loaded.put("bomb_agent_cooldown", 45.0);
        PREVIOUS.forEach((id, previous) -> { if (previous.equals(loaded.get(id)) && defaults.containsKey(id)) loaded.put(id, defaults.get(id)); });
        // Stamping the loaded map records the revision, and AnsharNumericConfig then saves because
        // this returns true.
        loaded.put(REVISION_KEY, REVISION);
        return true;
    }
}
