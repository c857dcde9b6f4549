/*
 * Plays the Tattletail Caretaker on a wathe game started with the waygetter mod loaded. The tests
 * run in order on that one game. The first two use the ability key and the kit: the 60 s Calm Down
 * cooldown, then feeding the pet and winning. The third reaches into live objects by reflection,
 * turns the role off in AnsharConfig, forces it on alice through harpymodloader's forced-role map,
 * and then reads the role the round really gave her.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Tattletail Caretaker, which exists only with the waygetter mod loaded: wired on wathe as on sre. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheCaretakerTest extends WatheScene {
    @BeforeAll
    static void start() {
        host("+waygetter");
    }

    @Test
    @Order(1)
    void caretakerCalmsDownOnTheAbilityKey() {
        // Assigning the role only works because waygetter is loaded.
        assertTrue(scene("tattletail_caretaker").contains("Gave alice the role Tattletail Caretaker"));
        assertTrue(ability().contains("Calm Down used. Cooldown 60s"));
        // A second press inside the 60 s cooldown is silent.
        assertFalse(ability().contains("Calm Down used"), "the 60 s cooldown");
    }

    @Test
    @Order(2)
    void caretakerGetsItsKitFeedsItsPetAndWinsTheRound() {
        scene("tattletail_caretaker");
        assertFalse(inventory("alice").isEmpty(), "the kit (pet, flashlight, brush)");
        // Four golden apples are fed from slot 2, with 200 ticks (10 s) between feedings.
        String fed = run("give alice minecraft:golden_apple 4", "use alice 2", "tick 200", "use alice 2", "tick 200", "use alice 2", "tick 200",
                "use alice 2", "tick 200");
        assertTrue(fed.contains("[sound] waygetter:tattle_bark_give_me_a_treat") && fed.contains("Mama Woke Up"), fed);
        // Erin kills the other three, and the round ends with the caretaker winning.
        String end = run("kill erin bob", "kill erin carol", "kill erin dave", "tick 2");
        assertTrue(end.contains("[to alice] Tattletail was well cared for: 3/3") && end.contains("play wathe:ui.piano.win"), end);
    }

    @SuppressWarnings("unchecked")
    @Test
    @Order(3)
    void anUnavailableCaretakerDrawnByTheRoundBecomesACivilian() throws Exception {
        // The config turns the role off after the start; harpymodloader's forced role still hands it to alice.
        Object config = game.loader().loadClass("net.welbero.anshar.config.AnsharConfig").getMethod("get").invoke(null);
        Object caretaker = config.getClass().getField("tattletail_caretaker").get(config);
        // The role is switched off in the live config object, not in a file.
        caretaker.getClass().getField("enable_tattletail_caretaker").set(caretaker, false);
        Object harpy = game.loader().loadClass("org.agmas.harpymodloader.Harpymodloader").getField("FORCED_MODDED_ROLE_FLIP").get(null);
        Object role = game.loader().loadClass("net.welbero.anshar.WelberoRoles").getField("TattletailCaretaker").get(null);
        ((java.util.Map<Object, Object>) harpy).put(player("alice").getClass().getMethod("method_5667").invoke(player("alice")), role);
        String start = run("start", "tick 2");
        // The switch is turned back on right after the start has drawn roles.
        caretaker.getClass().getField("enable_tattletail_caretaker").set(caretaker, true);
        Object world = player("alice").getClass().getMethod("method_37908").invoke(player("alice"));
        Object key = game.loader().loadClass("dev.doctor4t.wathe.cca.GameWorldComponent").getField("KEY").get(null);
        Object roles = key.getClass().getMethod("get", Object.class).invoke(key, world);
        // Alice's role is read from the world's GameWorldComponent, the same source the game uses.
        Object aliceRole = roles.getClass().getMethod("getRole", game.loader().loadClass("net.minecraft.class_1657")).invoke(roles, player("alice"));
        // Anshar.changeRole announces the civilian role (the round's Rem/Subaru bond may then still draw alice).
        assertTrue(start.contains("[payload s2c wathe:announce_welcome to alice]") && aliceRole != role, start);
    }
}
