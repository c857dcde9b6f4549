/*
 * Plays one sre round in which the priestess guesses roles through the identity screen. Her first
 * wrong guess leaves her with no mistakes. Two right guesses, 400 ticks apart, then end the round
 * with a win for her alone. alice is the local client, so her win sound and the inactive status
 * confirm the result.
 */
package net.welbero.anshar.round;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Independent win paths of AnsharWinLogic under sre, played from the console (alice is the local client). */
class WinPathsTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-winpaths-sre").toString());
        game = Host.start("sre", "alice", "bob", "carol", "dave");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** The priestess guesses roles on the identity screen; enough right guesses win her the round alone. */
    @Test
    void thePriestessWinsByIdentityGuesses() {
        // Every role is cleared before the assignments, so only these four roles are in play, and
        // 25 ticks pass before the first skill.
        run("start", "anshar role clear alice", "anshar role clear bob", "anshar role clear carol", "anshar role clear dave",
                "anshar role assign alice priestess", "anshar role assign bob arms_dealer", "anshar role assign carol bandit",
                "anshar role assign dave ghoul", "tick 25");
        // dave holds ghoul, not Bandit, so this guess is wrong and uses up her only allowed
        // mistake.
        assertTrue(run("skill alice anshar:priestess_action", "tick", "click dave", "click Bandit", "click Submit")
                .contains("[to alice (actionbar)] Wrong. Mistakes left: 0"));
        assertTrue(run("tick 400", "skill alice anshar:priestess_action", "tick", "click bob", "click Arms Dealer", "click Submit")
                .contains("[to alice (actionbar)] Correct!"));
        // The second right guess (carol as Bandit) ends the round within two ticks.
        String end = run("tick 400", "skill alice anshar:priestess_action", "tick", "click carol", "click Bandit", "click Submit",
                "tick 2", "anshar debug status");
        assertTrue(end.contains("[client sound] play starrailexpress:ui.piano.win") && end.contains("Game status: INACTIVE"), end);
    }
}
