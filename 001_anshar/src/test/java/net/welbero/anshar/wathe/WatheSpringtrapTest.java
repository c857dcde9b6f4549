package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Springtrap: only in a round of the Springtrap mode, where it gets its kit and starts the hunt. */
class WatheSpringtrapTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void springtrapStartsTheHuntOnlyInItsMode() {
        run("start");
        assertTrue(run("anshar role assign alice springtrap").contains("Springtrap needs the Springtrap mode."));
        run("anshar role assign alice shen_ying", "anshar role assign bob shen_ying", "anshar role assign carol shen_ying",
                "anshar role assign dave shen_ying", "anshar role assign erin shen_ying", "tick 5");
        assertTrue(run("start anshar:springtrap_mode").contains("round started in anshar:springtrap_mode"));
        run("anshar role clear alice", "anshar role assign erin bandit", "clear alice");
        String hunt = run("anshar role assign alice springtrap");
        assertTrue(hunt.contains("[to bob] Springtrap has started the hunt!") && hunt.contains("Attack a door to break it."), hunt);
        assertTrue(inventory("alice").contains("wathe:bat") && inventory("alice").contains("wathe:crowbar"), inventory("alice"));
        assertTrue(run("kill alice bob").contains("alice -> bob: killed"));
    }
}
