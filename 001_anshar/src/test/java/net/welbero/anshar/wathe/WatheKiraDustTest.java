package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Kira's Bites the Dust: it needs most of a fresh round's ten minutes, so it has a host of its own. */
class WatheKiraDustTest extends WatheScene {
    @Test
    void kiraBitesTheDustRewindsTheCarriersDeathAndReplaysTheDeathsAsFates() {
        host();
        scene("kira");
        run("tick 4860");
        ability();
        assertTrue(run("click Third Bomb: Bites the Dust").contains("[to alice (actionbar)] Bites the Dust!"));
        run("kill erin carol", "tick 40");
        assertFalse(alive("carol"));
        assertTrue(run("hud").contains("Bites the Dust: No uses"));
        String rewind = run("kill erin bob", "tick 5");
        assertTrue(rewind.contains("the kill was refused") && rewind.contains("[to alice] Bites the Dust triggered!"), rewind);
        assertTrue(alive("carol") && alive("bob"), "the rewind to the round's first snapshot");
        // Each replayed death falls as long after the snapshot as it first did.
        run("tick 5000");
        assertFalse(alive("carol") || alive("bob"));
    }
}
