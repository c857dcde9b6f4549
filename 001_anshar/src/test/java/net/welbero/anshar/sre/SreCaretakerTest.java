/*
 * Checks, on a host started with the extra +waygetter argument, that the Tattletail Caretaker role
 * is given and that its calm skill is used once and then refused by its 60 s cooldown, with no
 * error over the next 40 ticks.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Tattletail Caretaker, registered (with its tactic skill) only when waygetter is loaded. */
class SreCaretakerTest extends SreScene {
    @BeforeAll
    static void start() {
        // SreScene.host appends +waygetter after the sre mode and the four player names.
        host("+waygetter");
    }

    @Test
    void caretakerIsGivenAndCalmsDown() {
        assertTrue(scene("bob", "tattletail_caretaker").contains("Gave bob the role Tattletail Caretaker"));
        assertTrue(skill("bob", "caretaker_calm").contains("Calm Down used. Cooldown 60s"));
        assertTrue(skill("bob", "caretaker_calm", "carol").contains("refused"), "the 60 s cooldown");
        assertFalse(run("tick 40").contains("[error]"));
    }
}
