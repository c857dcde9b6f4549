package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The mod's command trees run through the host's dispatcher; bad input gets the host's error text. */
class CommandConsoleTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-commands").toString());
        game = Host.start("wathe", "alice", "bob");
    }

    @Test
    void roleListRunsAndMistakesGetTheHostsErrors() {
        String list = game.run("/anshar role list");
        assertTrue(list.contains("[to console] Roles: ") && list.contains("Thunder King (anshar:thunder_king)"), list);
        String wrongSubcommand = game.run("/anshar rol");
        assertTrue(wrongSubcommand.contains("Incorrect argument for command at position 7"), wrongSubcommand);
        String missingArgument = game.run("/anshar role assign alice");
        assertTrue(missingArgument.contains("Unknown or incomplete command"), missingArgument);
        // The role commands need permission level 2: bob is not an operator.
        String notOperator = game.run("as bob /anshar role list");
        assertTrue(notOperator.contains("[to bob] Unknown or incomplete command"), notOperator);
    }
}
