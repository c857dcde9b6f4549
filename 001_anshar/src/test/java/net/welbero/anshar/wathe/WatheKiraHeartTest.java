package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Kira's heart attack up to its three uses: it needs most of a fresh round, so it has a host of its own. */
class WatheKiraHeartTest extends WatheScene {
    @Test
    void kiraCastsTheHeartAttackThreeTimesFromTheWheel() {
        host();
        scene("kira");
        // Three civilians, so the heart attacks' deaths leave the round running.
        run("anshar role assign bob shen_ying", "anshar role assign carol shen_ying", "anshar role assign dave shen_ying", "tick 2440");
        for (int cast = 1; cast <= 3; cast++) {
            ability();
            assertTrue(run("click Second Bomb: Heart Attack").contains("Heart Attack cast."), "cast " + cast);
            run("tick 1720");
        }
        assertTrue(run("hud").contains("Heart Attack: No uses"));
        ability();
        assertTrue(run("click Second Bomb: Heart Attack").contains("(inactive)"));
    }
}
