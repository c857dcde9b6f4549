/*
 * Writes a config with Springtrap disabled before the sre host starts, then checks that both the
 * mod's command and the host's start refuse Springtrap Mode and leave no round running. It then
 * starts the Fated Showdown and reads the running round's role map through reflection. It counts
 * exactly one Gojo and one Sukuna and no Springtrap.
 */
package net.welbero.anshar.round;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The sre special modes with Springtrap switched off in the config: the mod's command and the host's own start
 * (the operator panel's /tmm:start, checked by SreSpecialModeStartMixin) refuse Springtrap Mode; the Fated
 * Showdown starts with exactly one Gojo and one Sukuna, and not over a running round.
 */
class SreSpecialModesTest {
    @Test
    void theSpecialModesStartOrAreRefused() throws Exception {
        Path run = Files.createTempDirectory("anshar-round-modes");
        // The file exists before Host.start, so the disabled flag is already in place when the
        // session loads its config.
        Files.writeString(Files.createDirectories(run.resolve("config")).resolve("anshar.json"), "{\"springtrap\": {\"enable_springtrap\": false}}");
        System.setProperty("standin.run", run.toString());
        Host.Session game = Host.start("sre", "alice", "bob", "carol", "dave");
        assertTrue(game.run("anshar debug sre").contains("SRE integration checks passed"));

        String command = game.run("anshar springtrap_mode");
        // The mod's command answers only the console and tells no player.
        assertTrue(command.contains("[to console] Springtrap Mode is disabled.") && !command.contains("[to alice]"), command);
        String host = game.run("tmm:start anshar:springtrap_mode");
        // The host's start path sends the refusal to the players instead.
        assertTrue(host.contains("[to alice] Springtrap Mode is disabled.") && host.contains("[to dave] Springtrap Mode is disabled."), host);
        // Neither refusal left a round running.
        assertTrue(game.run("anshar debug status").contains("Game status: INACTIVE"));

        assertTrue(game.run("anshar fated_showdown 2").contains("Starting Fated Showdown."));
        // A second start is refused while the showdown round runs.
        assertTrue(game.run("anshar fated_showdown").contains("A game is already running."));
        ClassLoader loader = game.loader();
        Object alice = loader.loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        Object key = loader.loadClass("io.wifi.starrailexpress.cca.SREGameWorldComponent").getField("KEY").get(null);
        // The round component is fetched through its KEY for the world that alice's local player
        // is in.
        Object round = key.getClass().getMethod("get", Object.class).invoke(key, alice.getClass().getMethod("method_37908").invoke(alice));
        List<String> roles = new ArrayList<>();
        for (Object role : ((Map<?, ?>) round.getClass().getMethod("getRoles").invoke(round)).values())
            roles.add(role.getClass().getMethod("identifier").invoke(role).toString());
        // The identifiers are compared as strings, so each role counts once for each player
        // holding it.
        assertEquals(1, Collections.frequency(roles, "anshar:gojo"), roles.toString());
        assertEquals(1, Collections.frequency(roles, "anshar:sukuna"), roles.toString());
        assertFalse(roles.contains("anshar:springtrap"), roles.toString());
    }
}
