/*
 * Tests the Springtrap role through the shared host session, with the Order annotations fixing
 * which test runs first. The first test starts the mode unforced, finds the one Springtrap from
 * the door hint, checks trap placing, form switching and the attack payload, then ends that round.
 * The second shows the role is refused outside its mode, then forces every player's draw and
 * checks the hunt start, kit and a kill.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Springtrap: only in a round of the Springtrap mode, which draws one, where it gets its kit, tools and form and starts the hunt. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheSpringtrapTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    @Order(2)
    void springtrapStartsTheHuntOnlyInItsMode() throws Exception {
        // A plain round comes first, so the assignment below is refused for lack of the mode.
        run("start");
        assertTrue(run("anshar role assign alice springtrap").contains("Springtrap needs the Springtrap mode."));
        // Every player gets shen_ying and five ticks pass, ending the plain round before roles are
        // forced for the next one.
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

    /**
     * Runs first, before any role is forced, so which player the mode draws is not known in
     * advance.
     */
    @Test
    @Order(1)
    void theModeDrawsOneSpringtrapWhoseTrapsFormAndAttackRun() {
        String round = run("start anshar:springtrap_mode");
        Matcher hint = Pattern.compile("\\[to (\\w+) \\(actionbar\\)\\] Attack a door to break it\\.").matcher(round);
        assertTrue(hint.find(), round);
        // other is whichever of alice and bob is not the Springtrap: a Springtrap named alice
        // gives bob, and any other name gives alice.
        String springtrap = hint.group(1), other = springtrap.equals("alice") ? "bob" : "alice";
        // A second hint would mean two Springtraps, so the search must now find nothing.
        assertFalse(hint.find(), "one Springtrap: " + round);
        List<String> others = Stream.of("alice", "bob", "carol", "dave", "erin").filter(name -> !name.equals(springtrap)).toList();
        others.forEach(name -> run("anshar role clear " + name, "clear " + name));
        // Both players hold a trap placer two blocks apart, so the only difference between the two
        // uses below is the role.
        run("clear " + springtrap, "give " + springtrap + " anshar:springtrap_trap_placer", "give " + other + " anshar:springtrap_trap_placer",
                "tp " + springtrap + " 0 0 0", "tp " + other + " 2 0 0");
        assertFalse(run("use " + other + " 0").contains("[sound] anshar:springtrap_trap_place"), "only the Springtrap places traps");
        assertTrue(run("use " + springtrap + " 0").contains("[sound] anshar:springtrap_trap_place"));
        assertTrue(run("anshar springtrap_form " + springtrap + " frenzy").contains("弹簧陷阱形态：frenzy"));
        assertTrue(run("attack " + springtrap + " " + other).contains("[payload s2c anshar:springtrap_action to alice]"));
        // A round of innocents only ends, so the next test starts its own.
        Stream.of("alice", "bob", "carol", "dave", "erin").forEach(name -> run("anshar role assign " + name + " shen_ying"));
        run("tick 5");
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
