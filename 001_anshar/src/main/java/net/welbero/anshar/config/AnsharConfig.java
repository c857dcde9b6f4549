/*
 * Holds the mod's user settings as nested sections of public fields, which Gson reads from and
 * writes to a JSON file in the loader's config directory. load() reads the current file, or the
 * legacy file when the current one is absent. It passes the result through sanitize() to fill null
 * sections and clamp a few numbers, then writes it back to the current path through save(). That
 * write-back is how a legacy file gets migrated. get() hands out the one shared instance that
 * load() replaces.
 */
package net.welbero.anshar.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.welbero.anshar.Anshar;
import net.fabricmc.loader.api.FabricLoader;

/**
 * User-facing configuration. Missing sections fall back to defaults, and
 * invalid values are clamped to safe ranges.
 */
public final class AnsharConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("anshar.json");
    private static final Path LEGACY_PATH = FabricLoader.getInstance().getConfigDir().resolve("anshar-common.json");
    /**
     * Starts as an unsanitized default object, so get() before load() returns plain field
     * defaults; load() replaces it.
     */
    private static AnsharConfig instance = defaults();

    /**
     * Field names are the JSON keys, because Gson maps by field name, so renaming a field or
     * section changes what the file must contain.
     */
    public BaseClasses base_classes = new BaseClasses();
    public FatedMechanics fated_mechanics = new FatedMechanics();
    public Items items = new Items();
    public ProjectJjkLinkage projectjjk_linkage = new ProjectJjkLinkage();
    public Springtrap springtrap = new Springtrap();
    public BuckshotGambler buckshot_gambler = new BuckshotGambler();
    public TattletailCaretaker tattletail_caretaker = new TattletailCaretaker();

    private AnsharConfig() {
    }

    /**
     * Returns the shared object itself, not a copy; its current state is what save() writes.
     */
    public static AnsharConfig get() {
        return instance;
    }

    /**
     * Shares the class lock with save(), so a load and a save cannot interleave; the nested save()
     * call re-enters the same lock.
     */
    public static synchronized void load() {
        AnsharConfig loaded = null;
        // When neither file exists, source ends up as LEGACY_PATH, the check below fails, and
        // loaded stays null.
        Path source = Files.isRegularFile(PATH) ? PATH : LEGACY_PATH;
        if (Files.isRegularFile(source)) {
            try (Reader reader = Files.newBufferedReader(source)) {
                // Gson returns null for an empty file, which then falls through to defaults at the
                // sanitize step.
                loaded = GSON.fromJson(reader, AnsharConfig.class);
            } catch (Exception exception) {
                // Catching Exception covers both I/O failures and malformed JSON.
                Anshar.LOGGER.error("Could not read {}; using safe defaults", source, exception);
                // The unreadable file is left on disk untouched so the user's settings are not lost.
                instance = sanitize(defaults());
                // Returning here skips the save() below, which is what keeps the unreadable file
                // from being overwritten.
                return;
            }
            // Only logs; the migration itself is the save() below writing to PATH, and the legacy
            // file is not deleted. The next load finds PATH first.
            if (source.equals(LEGACY_PATH)) {
                Anshar.LOGGER.info("Migrating legacy configuration {} to {}", LEGACY_PATH, PATH);
            }
        }

        instance = sanitize(loaded == null ? defaults() : loaded);
        // Writes back even when nothing changed, so the first run creates the file and clamped or
        // newly added fields show up in it.
        save();
    }

    /**
     * newBufferedWriter truncates any existing file. An IOException is only logged, so the
     * in-memory settings still apply for this session.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException exception) {
            Anshar.LOGGER.error("Could not write {}", PATH, exception);
        }
    }

    private static AnsharConfig defaults() {
        return new AnsharConfig();
    }

    /**
     * Mutates and returns the same object. A section is null when the JSON sets its key to null.
     */
    private static AnsharConfig sanitize(AnsharConfig config) {
        if (config.base_classes == null) config.base_classes = new BaseClasses();
        if (config.fated_mechanics == null) config.fated_mechanics = new FatedMechanics();
        if (config.items == null) config.items = new Items();
        if (config.projectjjk_linkage == null) config.projectjjk_linkage = new ProjectJjkLinkage();
        if (config.springtrap == null) config.springtrap = new Springtrap();
        if (config.buckshot_gambler == null) config.buckshot_gambler = new BuckshotGambler();
        if (config.tattletail_caretaker == null) config.tattletail_caretaker = new TattletailCaretaker();
        // Files written before the gambler revision counter move off the old gambler defaults once.
        if (BalanceDefaults.migrateGambler(config.buckshot_gambler, config.buckshot_gambler.gambler_revision)) {
            config.buckshot_gambler.gambler_revision = BalanceDefaults.GAMBLER_REVISION;
        }
        // Clamps to 500–5000; for example 200 becomes 500 and 9000 becomes 5000.
        config.projectjjk_linkage.jjk_switch_transition_ms = Math.max(500, Math.min(5000, config.projectjjk_linkage.jjk_switch_transition_ms));
        // A negative crossfade becomes 0, and anything above 5000 becomes 5000.
        config.projectjjk_linkage.jjk_bgm_crossfade_ms = Math.max(0, Math.min(5000, config.projectjjk_linkage.jjk_bgm_crossfade_ms));
        // Read as a probability: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        config.items.fated_showdown_disc_drop_chance = Math.max(0.0, Math.min(1.0, config.items.fated_showdown_disc_drop_chance));
        // A null or whitespace-only id falls back to the same id as the field default.
        if (config.fated_mechanics.fated_showdown_bgm_id == null || config.fated_mechanics.fated_showdown_bgm_id.isBlank()) {
            config.fated_mechanics.fated_showdown_bgm_id = "anshar:fated_showdown_main";
        }
        return config;
    }

    public static final class BaseClasses {
        public boolean enable_gojo_sukuna_classes = true;
    }

    public static final class FatedMechanics {
        public boolean enable_fated_pairing = true;
        public boolean enable_fated_showdown = true;
        public String fated_showdown_bgm_id = "anshar:fated_showdown_main";
        public boolean enable_domain_clash_effect = true;
        public boolean enable_dynamic_bgm_variation = true;
    }

    public static final class Items {
        public boolean enable_fated_showdown_disc = true;
        public double fated_showdown_disc_drop_chance = 0.3;
    }

    public static final class ProjectJjkLinkage {
        public boolean enable_jjk_fated_showdown = true;
        public boolean wathe_priority_override = true;
        public boolean jjk_showdown_fair_mode = true;
        public int jjk_switch_transition_ms = 1500;
        public int jjk_bgm_crossfade_ms = 1000;
        public boolean keep_wathe_skillbar_visible = true;
        public boolean enable_showdown_full_map = true;
    }

    public static final class Springtrap {
        public boolean enable_springtrap = true;
        public int springtrap_weight = 3;
        public boolean springtrap_frenzy_break_door = true;
        public boolean springtrap_event_announcement = true;
        public int springtrap_event_popup_ticks = 60;
        public int springtrap_trap_max_count = 3;
        public int springtrap_trap_stun_ticks = 60;
        public int springtrap_trap_blind_ticks = 40;
        public long springtrap_dash_cooldown = 200L;
        public boolean enable_entity_skeleton_anim = true;
        public boolean springtrap_custom_model_anim_particle = true;
        public boolean springtrap_finalcut_footstep = true;
        public double springtrap_model_scale = 1.0;
        public double spawn_particle_multiplier = 1.0;
        public double footstep_volume = 0.8;
        public int throwing_axe_cooldown_ticks = 100;
        public double throwing_axe_max_range = 24.0;
        public double throwing_axe_damage = 6.0;

        /** The custom model renders only while Springtrap is on and its scale is usable. */
        public boolean optimizedModelEnabled() {
            // Double.isFinite rejects NaN and infinities, so a scale of 0, -1 or NaN turns the
            // model off even with Springtrap enabled.
            return enable_springtrap && Double.isFinite(springtrap_model_scale) && springtrap_model_scale > 0;
        }

        /** The axe can be thrown only while Springtrap is on and the throw can travel. */
        public boolean throwingAxeEnabled() {
            // A range of 0 or less disables the throw.
            return enable_springtrap && throwing_axe_max_range > 0;
        }
    }

    public static final class BuckshotGambler {
        /** Absent in files older than the revision counter, which then read as 0. */
        public int gambler_revision;
        public boolean enable = true;
        public boolean enable_gambler_instinct = true;
        public boolean spawn_gamble_table = true;
        public boolean spawn_fault_display = true;
        public int gamble_cooldown = 90;
        public int gamble_cooldown_increase = 15;
        public int gamble_cooldown_max = 150;
        public int need_win_round = 3;
        public int max_fault_chances = 3;
        public int gambler_min_item_spawn = 3;
        public int gambler_max_item_spawn = 4;
        public int opponent_min_item_spawn = 2;
        public int opponent_max_item_spawn = 3;
        public int max_item_stack = 8;
        public int phone_predict_min = 1;
        public int phone_predict_max = 8;
        public int base_shell_live = 2;
        public int base_shell_empty = 2;
        public int base_shell_special = 1;
        public int magnifier_max_stack = 2;
        public int cigarette_max_stack = 2;
        public int beer_max_stack = 2;
        public int handcuff_max_stack = 1;
        public int scalpel_max_stack = 1;
        public int phone_max_stack = 1;
        public int inverter_max_stack = 2;
        public double scalpel_damage_multiplier = 2.0;
    }

    public static final class TattletailCaretaker {
        public boolean enable_tattletail_caretaker = true;
        public int tattletail_caretaker_weight = 3;
        public double mom_noise_threshold = 0.6;
        public boolean mom_event_screen_popup = true;
        public int mom_popup_ticks = 70;
        public double mom_damage_multiplier = 1.5;
        public boolean caretaker_hide_from_detect_ability = true;
    }
}
