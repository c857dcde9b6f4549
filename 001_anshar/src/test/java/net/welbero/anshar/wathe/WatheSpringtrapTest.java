package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Springtrap: only in a round of the Springtrap mode, where it gets its kit and starts the hunt. */
class WatheSpringtrapTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void springtrapStartsTheHuntOnlyInItsMode() throws Exception {
        run("start");
        assertTrue(run("anshar role assign alice springtrap").contains("Springtrap needs the Springtrap mode."));
        run("anshar role assign alice shen_ying", "anshar role assign bob shen_ying", "anshar role assign carol shen_ying",
                "anshar role assign dave shen_ying", "anshar role assign erin shen_ying", "tick 5");
        // harpymodloader's forced roles: alice draws Springtrap, the others plain roles, so the round is the same each run.
        force("alice", "net.welbero.anshar.WelberoRoles", "Springtrap");
        for (String name : new String[] {"bob", "carol", "dave"}) force(name, "dev.doctor4t.wathe.api.WatheRoles", "CIVILIAN");
        force("erin", "dev.doctor4t.wathe.api.WatheRoles", "KILLER");
        String hunt = run("start anshar:springtrap_mode");
        assertTrue(hunt.contains("round started in anshar:springtrap_mode"), hunt);
        assertTrue(hunt.contains("[to bob] Springtrap has started the hunt!") && hunt.contains("Attack a door to break it."), hunt);
        assertTrue(inventory("alice").contains("wathe:bat") && inventory("alice").contains("wathe:crowbar"), inventory("alice"));
        assertTrue(run("kill alice bob").contains("alice -> bob: killed"));
    }

    @SuppressWarnings("unchecked")
    private static void force(String name, String holder, String role) throws ReflectiveOperationException {
        ClassLoader loader = game.loader();
        Map<UUID, Object> forced = (Map<UUID, Object>) loader.loadClass("org.agmas.harpymodloader.Harpymodloader")
                .getField("FORCED_MODDED_ROLE_FLIP").get(null);
        Object player = player(name);
        forced.put((UUID) player.getClass().getMethod("method_5667").invoke(player), loader.loadClass(holder).getField(role).get(null));
    }
}
