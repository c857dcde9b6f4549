/*
 * Runs the same start check against the wathe host: four players, a temp run folder, and a start
 * log listing AnsharComponents, AnsharEntry as main and AnsharClient as client. The entrypoints
 * must run main before client, and the server must then tick cleanly and stop.
 */
package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The wathe start: AnsharEntry -> Anshar.onInitialize() with the bridge, then a server with players. */
class WatheStartTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-wathe").toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
    }

    @Test
    void runsTheEntrypointsInFabricOrderAndJoinsThePlayers() {
        String log = game.startLog();
        assertTrue(log.contains("[entrypoint] cardinal-components net.welbero.anshar.component.AnsharComponents"), log);
        assertTrue(log.contains("[entrypoint] main net.welbero.anshar.AnsharEntry"), log);
        assertTrue(log.contains("[entrypoint] client net.welbero.anshar.client.AnsharClient"), log);
        // Both indexes are first occurrences, and the presence checks above keep either one from
        // being -1.
        assertTrue(log.indexOf("[entrypoint] main") < log.indexOf("[entrypoint] client"), log);
        assertTrue(log.contains("[server] dave joined"), log);
        assertFalse(log.contains("[crash]"), log);
        assertFalse(game.run("tick 3").contains("[error]"));
        // stop must print the stopped line, after which running() is false.
        assertTrue(game.run("stop").contains("[server] stopped"));
        assertFalse(game.running());
    }
}
