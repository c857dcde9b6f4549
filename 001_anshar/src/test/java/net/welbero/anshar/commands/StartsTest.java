/*
 * Checks host starts by reading each start log. One test runs the mod's host check against
 * mismatched mod sets: a standalone harpymodloader on sre, a mismatched harpymodloader on wathe,
 * and an older matching wathe set. The other runs a datagen start, whose log must list every extra
 * entrypoint and the generated pack. All starts share one temporary run folder.
 */
package net.welbero.anshar.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The starts WatheStartTest and SreStartTest leave out: the mod's host check, datagen and the other entrypoints. */
class StartsTest {
    @BeforeAll
    static void runFolder() throws Exception {
        // The run folder is set once before any start; every Host.start in this class then uses
        // it.
        System.setProperty("standin.run", Files.createTempDirectory("anshar-starts").toString());
    }

    @Test
    void theHostCheckRefusesAMismatchedSetWithTheModsOwnMessage() {
        // On sre, adding a standalone harpymodloader makes the first main entrypoint throw, and
        // the crash line carries the mod's own message.
        String sre = Host.start("sre", "alice", "+harpymodloader").startLog();
        // The check runs in the first main entrypoint, where a throw stops the loader.
        assertTrue(sre.contains("[crash] entrypoint main net.welbero.anshar.AnsharEntry failed: java.lang.IllegalStateException: Anshar SRE: remove standalone harpymodloader"), sre);
        // With this harpymodloader version on wathe, the log lists the versions found, and neither
        // the main entrypoint nor the server comes up.
        String wathe = Host.start("wathe", "alice", "+harpymodloader@1.2.4-h1.3").startLog();
        assertTrue(wathe.contains("Found Wathe 1.4.1-1.21.1, HarpyModLoader 1.2.4-h1.3, NoellesRoles 1.7.3-h1.4"), wathe);
        assertFalse(wathe.contains("[entrypoint] main net.welbero.anshar.AnsharEntry") || wathe.contains("[server]"), wathe);
        // This older matching set of all three mods passes the check: alice joins and nothing
        // crashes.
        String legacy = Host.start("wathe", "alice", "+wathe@1.3.2", "+harpymodloader@1.2.4-h1.3", "+noellesroles@1.7.1-h1.3").startLog();
        assertTrue(legacy.contains("[server] alice joined") && !legacy.contains("[crash]"), legacy);
    }

    @Test
    void datagenThePresentationStartsAndTheVoicechatPluginRun() {
        // With --datagen each listed entrypoint must appear in the log, written as its kind
        // followed by the class.
        String log = Host.start("wathe", "alice", "--datagen").startLog();
        for (String entrypoint : new String[]{"main net.welbero.anshar.presentation.PresentationEvents",
                "client net.welbero.anshar.client.presentation.AnsharPresentationClient",
                "cardinal-components net.welbero.anshar.sre.SreComponents",
                "voicechat net.welbero.anshar.voice.AnsharVoicechatPlugin",
                "fabric-datagen net.welbero.anshar.client.AnsharDataGenerator"}) {
            assertTrue(log.contains("[entrypoint] " + entrypoint), entrypoint + "\n" + log);
        }
        // The generator must report exactly one pack written.
        assertTrue(log.contains("[datagen] 1 pack(s) under "), log);
    }
}
