package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Tattletail Caretaker, which exists only with the waygetter mod loaded. */
class WatheCaretakerTest extends WatheScene {
    @BeforeAll
    static void start() {
        host("+waygetter");
    }

    @Test
    void caretakerCalmsDownOnTheAbilityKey() {
        assertTrue(scene("tattletail_caretaker").contains("Gave alice the role Tattletail Caretaker"));
        assertTrue(ability().contains("Calm Down used. Cooldown 60s"));
        assertFalse(ability().contains("Calm Down used"), "the 60 s cooldown");
    }
}
