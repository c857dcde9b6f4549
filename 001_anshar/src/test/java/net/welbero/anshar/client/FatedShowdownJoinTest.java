package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Players joining and leaving a running Gojo/Sukuna showdown under wathe (the launcher's join and leave verbs fire the
 * connection events): a late joiner gets the track in its current phase, a leaving fighter ends the showdown and its
 * return starts it again, and the finale's winner gets the disc (always, by the config).
 */
class FatedShowdownJoinTest extends ClientScene {
    @Test
    void lateJoinersHearTheShowdownAndALeavingFighterEndsIt() throws Exception {
        Path run = Files.createTempDirectory("anshar-fated-join");
        Files.writeString(Files.createDirectories(run.resolve("config")).resolve("anshar.json"), "{\"items\": {\"fated_showdown_disc_drop_chance\": 1.0}}");
        System.setProperty("standin.run", run.toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
        run("start", "anshar role assign alice shen_ying", "anshar role clear alice", "anshar role assign bob gojo", "anshar role assign carol sukuna", "anshar role assign dave savage", "kill bob dave", "kill carol alice");
        assertTrue(run("tick 61").contains("[to alice] The fated showdown begins!"));

        // The mistake: the local client (dead, not a fighter) leaving does not end the showdown; back, it hears it in the main phase.
        assertTrue(run("leave alice", "anshar test showdown status").contains("active=true"));
        String back = run("join alice", "tick");
        assertEquals(2, back.split("\\[payload s2c anshar:fated_showdown to alice]", -1).length - 1, back);
        assertEquals("MAIN", phase());
        // A newcomer holding no role leaves the pair as it is.
        run("join eve", "tick");
        assertTrue(run("anshar test showdown status").contains("active=true"));

        String left = run("leave carol");
        assertTrue(left.contains("[payload s2c anshar:fated_showdown to alice]") && run("anshar test showdown status").contains("active=false"), left);
        assertTrue(run("join carol", "tick").contains("[to carol] The fated showdown begins!"));
        // bob's hands are emptied first (the round's draw may have armed him), so the disc lands in slot 0.
        assertTrue(run("clear bob", "kill bob carol").contains("[to bob] You won the showdown and earned a music disc."));
        // The disc is a keepsake: used, it does nothing.
        assertTrue(run("use bob 0").contains("bob used 1 anshar:music_disc_fated_showdown: field_5811"));
    }
}
