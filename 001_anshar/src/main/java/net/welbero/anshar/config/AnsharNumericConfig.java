/*
 * Stores tweakable numbers as one map from id to double, seeded from the defaults in three fixed
 * definition lists. Server reads go through value(), and setValue() clamps each change into the
 * definition's min..max range and rewrites anshar-tweaks.json. load() rebuilds the map from
 * defaults, lets BalanceDefaults.migrate rewrite outdated file entries, then applies finite
 * entries clamped to their bounds. A second map holds client-side values; applyClientValues()
 * replaces it wholesale and bumps a revision counter.
 */
package net.welbero.anshar.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/**
 * Admin-adjustable numeric values kept in one generic (id, value) store instead of a
 * field per number. Every tweak is clamped to its bounds, only finite values load,
 * and a separate client-side copy holds the values synced from the server.
 */
public final class AnsharNumericConfig {
    /**
     * One Gson instance serves both load and save; pretty printing writes one entry per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved against the Fabric config directory on every call rather than cached in a field.
     */
    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("anshar-tweaks.json");
    }

    /**
     * min and max are inclusive clamp bounds used by setValue, applyClientValues and load; when
     * they are equal, as in lawliet_cooldown (90, 90, 90), every stored or synced value is pinned
     * to that number.
     */
    public record TweakDef(String id, double defaultValue, double min, double max, double step) {}

    /**
     * Ids must be unique across SKILLS, RANGES and SHOP, because both maps key on the id and defOf
     * returns the first match in that list order.
     */
    public static final List<TweakDef> SKILLS = List.of(
            new TweakDef("jack_ignite_cooldown", 35, 20, 90, 5),
            new TweakDef("jack_lurk_cooldown", 20, 15, 60, 5),

            new TweakDef("scavenger_base_goal", 1000, 100, 10000, 100),
            new TweakDef("scavenger_item_cap", 200, 1, 2000, 25),
            new TweakDef("scavenger_unpriced_value", 50, 0, 200, 10),
            new TweakDef("scavenger_final_seconds", 180, 30, 600, 10),
            new TweakDef("scavenger_music", 1, 0, 1, 1),

            new TweakDef("schemer_name_only", 1, 1, 1, 1),
            new TweakDef("schemer_killer_mode", 0, 0, 1, 1),
            new TweakDef("schemer_safe_zone", 0, 0, 1, 1),

            new TweakDef("schemer_note_price", 300, 0, 5000, 25),
            new TweakDef("schemer_note_increment", 200, 0, 2000, 25),
            new TweakDef("schemer_note_cooldown", 20, 5, 120, 5),
            new TweakDef("schemer_task_reward", 50, 0, 500, 10),
            new TweakDef("schemer_event_players", 8, 2, 40, 1),

            new TweakDef("schemer_music", 1, 0, 1, 1),

            new TweakDef("subaru_min_players", 20, 2, 100, 1),

            new TweakDef("bandit_drop_chance", 20, 0, 100, 5),

            new TweakDef("bomb_agent_cost", 350, 0, 2000, 50),
            new TweakDef("bomb_agent_cooldown", 45, 0, 600, 1),
            new TweakDef("magician_invisibility", 5, 1, 30, 1),
            new TweakDef("lawliet_cooldown", 90, 90, 90, 1),
            new TweakDef("scp049_injection_cooldown", 20, 10, 120, 1),
            new TweakDef("scp049_cycle_cooldown", 120, 60, 300, 5),
            new TweakDef("ghoul_cooldown", 45, 0, 120, 1),
            new TweakDef("serial_knife_cooldown", 25, 25, 60, 1),
            new TweakDef("serial_kill_reward", 40, 0, 40, 10),
            new TweakDef("wanderer_mistake_cooldown", 40, 0, 120, 1),
            new TweakDef("priestess_mistakes", 1, 0, 10, 1),
            new TweakDef("shen_ying_cost", 50, 0, 1000, 25),
            new TweakDef("shen_ying_cooldown", 30, 0, 120, 1),
            new TweakDef("president_cooldown", 90, 90, 90, 1),
            new TweakDef("president_barrier_seconds", -1, -1, -1, 1),
            new TweakDef("wonder_illusion_cooldown", 90, 0, 300, 1),
            new TweakDef("wonder_illusion_seconds", 5, 1, 60, 1),
            new TweakDef("wonder_event_cooldown", 20, 0, 60, 1),
            new TweakDef("wonder_fate_seconds", 75, 5, 600, 5),
            new TweakDef("wonder_calamity_deaths", 2, 1, 10, 1),
            new TweakDef("subaru_confide_cooldown", 120, 0, 600, 1),
            new TweakDef("rem_guard_cooldown", 60, 60, 60, 1),
            new TweakDef("rem_guard_duration", -1, -1, -1, 1),
            new TweakDef("rem_guard_max_uses", 3, 1, 20, 1),
            new TweakDef("kira_bomb1_cooldown", 60, 0, 300, 1),
            new TweakDef("kira_heart_cooldown", 100, 0, 600, 1),
            new TweakDef("kira_heart_unlock", 150, 0, 600, 5),
            new TweakDef("kira_dust_unlock", 300, 0, 1200, 5),
            new TweakDef("kira_dust_cooldown", 90, 0, 600, 5),
            new TweakDef("regulus_contract_cooldown", 100, 0, 300, 1),
            new TweakDef("regulus_stasis_cooldown", 70, 0, 300, 1),
            new TweakDef("regulus_stasis_duration", 6, 6, 6, 1),
            new TweakDef("gojo_blue_cooldown", 30, 0, 300, 1),
            new TweakDef("gojo_purple_cooldown", 65, 0, 600, 1),
            new TweakDef("gojo_domain_cooldown", 150, 0, 1200, 5),
            new TweakDef("sukuna_kai_cooldown", 30, 0, 300, 1),
            new TweakDef("sukuna_hachi_cooldown", 60, 0, 600, 1),
            new TweakDef("sukuna_domain_cooldown", 150, 0, 1200, 5),
            new TweakDef("springtrap_g_cooldown", 40, 0, 300, 1),
            new TweakDef("springtrap_g_duration", 10, 10, 10, 1),
            new TweakDef("springtrap_highlight_cooldown", 120, 0, 600, 5),
            new TweakDef("springtrap_highlight_duration", 12, 1, 60, 1),
            new TweakDef("springtrap_detect_range", 8, 2, 64, 1));

    /**
     * Values here may be fractional, for example kira_bomb_one_range defaults to 4.5 within 2..24.
     */
    public static final List<TweakDef> RANGES = List.of(
            new TweakDef("scp049_injection_range", 8, 2, 12, 1),
            new TweakDef("kira_bomb_one_range", 4.5, 2, 24, 0.5),
            new TweakDef("kira_dust_target_range", 6, 2, 32, 1),
            new TweakDef("subaru_confide_range", 4, 1, 16, 1),
            new TweakDef("rem_guard_range", 4, 1, 16, 1),
            new TweakDef("regulus_stasis_radius", 4, 1, 24, 1),
            new TweakDef("gojo_blue_range", 8, 2, 48, 1),
            new TweakDef("gojo_purple_radius", 4, 1, 24, 1),
            new TweakDef("gojo_domain_radius", 5, 1, 32, 1),
            new TweakDef("sukuna_kai_range", 7, 2, 48, 1),
            new TweakDef("sukuna_hachi_range", 3, 1, 16, 1),
            new TweakDef("sukuna_domain_radius", 6, 1, 40, 1),
            new TweakDef("wonder_safe_distance", 16, 4, 64, 1),
            new TweakDef("wonder_follow_distance", 12, 2, 48, 1),
            new TweakDef("wonder_near_distance", 4, 1, 16, 1),
            new TweakDef("wonder_mid_distance", 9, 2, 32, 1),
            new TweakDef("wonder_illusion_view_distance", 20, 8, 128, 1),
            new TweakDef("springtrap_dread_radius", 6, 1, 32, 1));

    public static final List<TweakDef> SHOP = List.of(new TweakDef("spear_price", 400, 0, 2000, 25),
            new TweakDef("homemade_bomb_price", 125, 0, 1000, 10),
            new TweakDef("real_grenade_price", 725, 0, 5000, 25),
            new TweakDef("magician_wand_price", 200, 0, 1000, 10),
            new TweakDef("arms_dealer_airdrop_price", 300, 0, 2000, 25),
            new TweakDef("airdrop_resale_price", 150, 0, 2000, 25));

    /**
     * Server-side values; always holds every defined id after the static block or load, and never
     * holds the revision key, which save adds only to a copy.
     */
    private static final Map<String, Double> values = new HashMap<>();
    /**
     * Client-side values, kept apart from the server map so a client never overwrites server
     * state.
     */
    private static final Map<String, Double> clientValues = new HashMap<>();
    /**
     * Grows by one on every applyClientValues call, so a reader holding an older number can tell
     * the client map was replaced.
     */
    private static int clientRevision;

    static {
        // Seeding both maps here means value() and clientValueOf() return defaults even before
        // load() or any sync has run.
        for (TweakDef def : SKILLS) {
            values.put(def.id(), def.defaultValue());
            clientValues.put(def.id(), def.defaultValue());
        }
        for (TweakDef def : RANGES) {
            values.put(def.id(), def.defaultValue());
            clientValues.put(def.id(), def.defaultValue());
        }
        for (TweakDef def : SHOP) {
            values.put(def.id(), def.defaultValue());
            clientValues.put(def.id(), def.defaultValue());
        }
    }
    private AnsharNumericConfig() {}
    /**
     * Linear scan over all three lists on every call; returns null for any id that none of them
     * defines.
     */
    public static TweakDef defOf(String id) {
        for (TweakDef def : SKILLS) if (def.id().equals(id)) return def;
        for (TweakDef def : RANGES) if (def.id().equals(id)) return def;
        for (TweakDef def : SHOP) if (def.id().equals(id)) return def;
        return null;
    }

    public static double value(String id) {
        TweakDef def = defOf(id);
        Double stored = values.get(id);
        // Falls back from the stored value to the definition default and finally to 0, so
        // value("no_such_id") returns 0 rather than throwing.
        return stored != null ? stored : def != null ? def.defaultValue() : 0;
    }

    public static double clientValueOf(String id) {
        TweakDef def = defOf(id);
        Double stored = clientValues.get(id);
        // After applyClientValues with a map lacking "gojo_blue_cooldown", the cleared entry falls
        // through here to its default of 30.
        return stored != null ? stored : def != null ? def.defaultValue() : 0;
    }
    /**
     * Returns a copy, so save() can add the revision key without it entering the live map.
     */
    public static Map<String, Double> snapshot() { return new HashMap<>(values); }

    public static void setValue(String id, double value) {
        TweakDef def = defOf(id);
        // Unknown ids and NaN or infinite values are ignored without any message.
        if (def == null || !Double.isFinite(value)) return;
        // Clamps into range: bandit_drop_chance set to 150 stores 100, and set to -5 stores 0.
        values.put(id, Math.max(def.min(), Math.min(def.max(), value)));
        // Each accepted change rewrites the whole file.
        save();
    }
    public static int clientRevision() { return clientRevision; }

    /** Client side: replaces the client values with the synced ones. */
    public static void applyClientValues(Map<String, Double> synced) {
        // Clearing first means ids missing from the synced map fall back to defaults in
        // clientValueOf instead of keeping earlier synced values.
        clientValues.clear();
        synced.forEach((id, value) -> {
            TweakDef def = defOf(id);
            // Entries without a definition, such as BalanceDefaults.REVISION_KEY if present, are
            // dropped along with null and non-finite values.
            if (def == null || value == null || !Double.isFinite(value)) {
                return;
            }
            clientValues.put(id, Math.max(def.min(), Math.min(def.max(), value)));
        });
        // Incremented even when nothing valid was applied.
        clientRevision++;
    }
    /**
     * Synchronized on the class, as is save(), so a load and a save cannot run at the same time.
     */
    public static synchronized void load() {
        Path configPath = path();
        // Clearing before re-seeding makes a value previously set but now absent from the file
        // revert to its default.
        values.clear();
        // Start from the defaults; finite file values are clamped and applied on top.
        java.util.stream.Stream.of(SKILLS, RANGES, SHOP).flatMap(List::stream).forEach(def -> values.put(def.id(), def.defaultValue()));
        // With no file present, the defaults stay and nothing is written.
        if (!Files.isRegularFile(configPath)) {
            return;
        }
        boolean migrated = false;
        try (Reader reader = Files.newBufferedReader(configPath)) {
            // Parse errors throw into the catch below, leaving values at the defaults just seeded.
            Map<String, Double> loaded = GSON.fromJson(reader, new TypeToken<Map<String, Double>>() {}.getType());
            if (loaded != null) {
                // Migration edits the loaded map in place before it is applied; values here still
                // holds only defaults, so migrate can copy current defaults into outdated entries.
                migrated = BalanceDefaults.migrate(loaded, values);
                for (Map.Entry<String, Double> entry : loaded.entrySet()) {
                    TweakDef def = defOf(entry.getKey());
                    // The revision key that migrate writes into loaded has no definition, so it is
                    // skipped here.
                    if (def == null || entry.getValue() == null || !Double.isFinite(entry.getValue())) {
                        continue;
                    }
                    // A file entry "gojo_blue_range": 100 is stored as 48, its max.
                    values.put(entry.getKey(), Math.max(def.min(), Math.min(def.max(), entry.getValue())));
                }
            }
        } catch (Exception exception) {
            LoggerFactory.getLogger("anshar").error("Could not read {}", configPath, exception);
        }
        // Rewriting after a migration stamps the current revision into the file, so the same
        // migration does not run on the next boot.
        if (migrated) save();
    }
    public static synchronized void save() {
        Path configPath = path();
        try {
            // Creates the config directory if it does not exist yet.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                java.util.Map<String, Double> persisted = snapshot();
                // The revision goes only into the copy that is written, so on the next load
                // migrate sees REVISION and returns false.
                persisted.put(BalanceDefaults.REVISION_KEY, BalanceDefaults.REVISION);
                GSON.toJson(persisted, writer);
            }
        } catch (Exception exception) {
            LoggerFactory.getLogger("anshar").error("Could not write {}", configPath, exception);
        }
    }
}
