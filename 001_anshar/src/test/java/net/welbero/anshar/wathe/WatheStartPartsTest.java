/*
 * Checks start-up and client parts of the wathe game in one session that all tests share, started
 * once with alice, bob, carol and dave. Setup writes a role-weight config into a fresh run
 * directory before the session starts. The Order values run the two plain reads first, then the
 * role screen, then the task-marker test, whose round start comes before the changeRole test.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/** Parts of the wathe start and client, as the launcher runs them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheStartPartsTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("anshar-wathe-start");
        Files.createDirectories(run.resolve("config"));
        // These are the weights the first test checks: thunder_king 0 and priestess 4.
        Files.writeString(run.resolve("config/anshar-roles.json"), "{\"thunder_king\": 0, \"priestess\": 4}");
        System.setProperty("standin.run", run.toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
    }

    /**
     * Reads a declared field, private ones included, through the game's class loader. Pass null as
     * owner for a static field.
     */
    static Object field(String className, String name, Object owner) throws Exception {
        var field = game.loader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test @Order(1)
    void roleWeightsSetTheRoleMaxima() throws Exception {
        Map<?, ?> max = (Map<?, ?>) field("org.agmas.harpymodloader.Harpymodloader", "ROLE_MAX", null);
        Map<String, Object> byId = new java.util.HashMap<>();
        // Keys are copied under their string form, since their type is known here only as Object.
        max.forEach((id, value) -> byId.put(id.toString(), value));
        assertEquals(0, byId.get("anshar:thunder_king"));
        // Weight 4 still gives a maximum of 1, weight 0 gives 0, and magician, absent from the
        // file, also reads 1.
        assertEquals(1, byId.get("anshar:priestess"));
        assertEquals(1, byId.get("anshar:magician"));
    }

    @Test @Order(1)
    void springtrapModeIsAHostGameModeAndGamblerSoundsAreRegistered() throws Exception {
        Map<?, ?> modes = (Map<?, ?>) field("dev.doctor4t.wathe.api.WatheGameModes", "GAME_MODES", null);
        // The mode's INSTANCE object must be among the registered values.
        assertTrue(modes.containsValue(field("net.welbero.anshar.SpringtrapGameMode", "INSTANCE", null)), modes.toString());
        Object sounds = field("net.minecraft.class_7923", "field_41172", null);
        Object beer = field("net.welbero.anshar.gambler.GamblerSounds", "BEER", null);
        Object id = sounds.getClass().getMethod("method_10221", Object.class).invoke(sounds, beer);
        assertNotNull(id);
        assertEquals("anshar:gambler.beer", id.toString());
    }

    @Test @Order(2)
    void roleInfoKeyOpensAndClosesTheWatheRoleScreen() {
        game.run("key key.anshar.role_info");
        String screen = game.run("screen");
        assertTrue(screen.contains("AnsharRoleInfoScreen") && screen.contains("No role"), screen);
        // A second press of the same key closes the screen again.
        game.run("key key.anshar.role_info");
        assertFalse(game.run("screen").contains("AnsharRoleInfoScreen"));
    }

    @Test @Order(3)
    void taskMarkerKeyTogglesOnlyInARound() {
        assertFalse(game.run("key key.anshar.task_markers").contains("Task markers"));
        // Only after this start does the key answer: the first press turns markers on, the next
        // turns them off.
        game.run("start");
        assertTrue(game.run("key key.anshar.task_markers").contains("[to alice (actionbar)] Task markers on"));
        assertTrue(game.run("key key.anshar.task_markers").contains("[to alice (actionbar)] Task markers off"));
    }

    @Test @Order(4)
    void changeRoleSendsTheHostsWelcome() {
        String out = game.run("/welbero:changeRole carol kira");
        assertTrue(out.contains("[payload s2c wathe:announce_welcome to carol]"), out);
        assertFalse(out.contains("[error]"), out);
    }
}
