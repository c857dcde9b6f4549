/*
 * Starts the sre host once with four players in a fresh run folder and reads its start log. The
 * log must show the component, main and client entrypoints of the sre build, with main before
 * client, the last player joining and no crash; the test then ticks the server and stops it.
 */
package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The sre start: AnsharSreMod installs SREBridge and registers roles and skills, then a server with players. */
class SreStartTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-sre").toString());
        game = Host.start("sre", "alice", "bob", "carol", "dave");
    }

    @Test
    void runsTheEntrypointsInFabricOrderAndJoinsThePlayers() {
        String log = game.startLog();
        assertTrue(log.contains("[entrypoint] cardinal-components net.welbero.anshar.component.AnsharComponents"), log);
        assertTrue(log.contains("[entrypoint] main net.welbero.anshar.sre.AnsharSreMod"), log);
        assertTrue(log.contains("[entrypoint] client net.welbero.anshar.sre.client.SreSpringtrapClient"), log);
        // indexOf finds the first match of each, so the first main line must come before the first
        // client line.
        assertTrue(log.indexOf("[entrypoint] main") < log.indexOf("[entrypoint] client"), log);
        assertTrue(log.contains("[server] dave joined"), log);
        assertFalse(log.contains("[crash]"), log);
        // Three ticks with all players joined must print no error line.
        assertFalse(game.run("tick 3").contains("[error]"));
        assertTrue(game.run("stop").contains("[server] stopped"));
        // After stop, the session must report that it is no longer running.
        assertFalse(game.running());
    }
}
