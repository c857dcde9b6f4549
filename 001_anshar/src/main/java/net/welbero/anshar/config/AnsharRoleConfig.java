/*
 * Keeps an integer deck weight per role id, seeded to 3 for each role and 6 for buckshot_gambler,
 * in one server map and one client map. setWeight, load and applyClientWeights ignore ids outside
 * ROLE_IDS and clamp weights into 0..10. save writes the server map to anshar-roles.json;
 * applyClientWeights replaces the client map and bumps a revision counter.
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

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** Admin-adjusted deck weights per role (0..10, higher draws it more often),
 *  persisted to a JSON file, with a separate client-side copy for synced values. */
public final class AnsharRoleConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization, so the Fabric loader must be available when this
     * class first loads.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("anshar-roles.json");

    /**
     * Validity checks call contains on this list, a linear scan of its entries.
     */
    public static final List<String> ROLE_IDS = List.of("thunder_king", "bomb_agent", "magician", "l_lawliet", "scp_049", "ghoul", "serial_killer", "wanderer", "priestess", "schemer", "scavenger", "the_entity", "arms_dealer", "shen_ying", "skeleton", "president", "savage", "wonder_of_u", "subaru", "rem", "kira", "regulus", "gojo", "sukuna", "tattletail_caretaker", "buckshot_gambler", "jack_o_bonnie", "bandit", "subaru_sloth", "subaru_greed", "subaru_pride", "subaru_wrath", "subaru_gluttony", "subaru_lust", "emilia", "beatrice", "ram", "otto", "julius", "reinhard", "roswaal", "felix", "echidna");

    private static final Map<String, Integer> weights = new HashMap<>();
    private static final Map<String, Integer> clientWeights = new HashMap<>();
    private static int clientRevision;
    static {
        for (String id : ROLE_IDS) {
            // buckshot_gambler is the only role whose default differs from the 3 used everywhere
            // else.
            int defaultWeight = id.equals("buckshot_gambler") ? 6 : 3;
            weights.put(id, defaultWeight);
            clientWeights.put(id, defaultWeight);
        }
    }
    private AnsharRoleConfig() {}

    /**
     * The fallback 3 covers ids that were never stored; buckshot_gambler gets 6 only through the
     * seeded map.
     */
    public static int weightOf(String id) { return weights.getOrDefault(id, 3); }
    public static int clientWeightOf(String id) { return clientWeights.getOrDefault(id, 3); }
    public static Map<String, Integer> snapshot() { return new HashMap<>(weights); }

    public static void setWeight(String id, int weight) {
        if (!ROLE_IDS.contains(id)) return;
        // A weight of 12 is stored as 10, and -1 as 0.
        weight = Math.max(0, Math.min(10, weight));
        weights.put(id, weight);
        save();
    }

    public static void applyClientWeights(Map<String, Integer> synced) {
        // After clearing, roles absent from the synced map read 3 through getOrDefault, including
        // buckshot_gambler, which then reads 3 rather than 6.
        clientWeights.clear();
        synced.forEach((id, weight) -> {
            if (ROLE_IDS.contains(id) && weight != null) {
                clientWeights.put(id, Math.max(0, Math.min(10, weight)));
            }
        });
        clientRevision++;
    }

    public static int clientRevision() { return clientRevision; }
    public static synchronized void load() {
        // Resets to defaults without clearing; the map only ever holds ROLE_IDS keys because every
        // writer filters on that list.
        ROLE_IDS.forEach(id -> weights.put(id, id.equals("buckshot_gambler") ? 6 : 3));
        if (!Files.isRegularFile(PATH)) return;
        try (Reader reader = Files.newBufferedReader(PATH)) {
            Map<String, Integer> loaded = GSON.fromJson(reader, new TypeToken<Map<String, Integer>>() {}.getType());
            if (loaded != null) {
                for (var entry : loaded.entrySet()) {
                    if (ROLE_IDS.contains(entry.getKey()) && entry.getValue() != null) {
                        weights.put(entry.getKey(), Math.max(0, Math.min(10, entry.getValue())));
                    }
                }
            }
        } catch (Exception exception) {
            LoggerFactory.getLogger("anshar").error("Could not read {}", PATH, exception);
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                // Writes the live map with no revision key, and load never rewrites the file.
                GSON.toJson(weights, writer);
            }
        } catch (Exception exception) {
            LoggerFactory.getLogger("anshar").error("Could not write {}", PATH, exception);
        }
    }
}
