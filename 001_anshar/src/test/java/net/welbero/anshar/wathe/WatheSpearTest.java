/*
 * Tests the spear through a shared host session driven by text commands: each test loads the
 * savage scene, has alice use slot 0 and runs three ticks, then checks the output, who is alive
 * and what alice holds.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Savage's spear, thrown with the host's item use at bob two blocks ahead: it spares an innocent, kills a killer. */
class WatheSpearTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void spearSparesAnInnocentAndSlowsTheThrower() throws Exception {
        scene("savage");
        String out = run("use alice 0", "tick 3");
        assertTrue(out.contains("[to alice (actionbar)] You can't kill an innocent with this."), out);
        assertTrue(alive("bob") && !inventory("alice").contains("trident"), inventory("alice"));
        Object slowness = game.loader().loadClass("net.minecraft.class_1294").getField("field_5909").get(null);
        Object alice = player("alice");
        assertTrue((boolean) alice.getClass().getMethod("method_6059", game.loader().loadClass("net.minecraft.class_6880")).invoke(alice, slowness));
    }

    @Test
    void spearKillsAKillerSidePlayer() {
        scene("savage");
        // Making bob a bandit first is the only change from the other test, and it turns the
        // spared target into a killed one.
        run("anshar role assign bob bandit", "use alice 0", "tick 3");
        assertFalse(alive("bob"));
    }
}
