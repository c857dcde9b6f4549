package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Under sre the client switches Subaru's speech recognition on and off as the wathe client does. */
class SreSubaruSpeechTest {
    @Test
    void speechRecognitionRunsOnlyForALivingSubaruInARound() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-sre-speech").toString());
        Host.Session game = Host.start("sre", "alice", "bob", "carol", "dave");
        Class<?> recognizer = game.loader().loadClass("net.welbero.anshar.client.voice.SubaruSpeechRecognitionClient");
        var instance = recognizer.getDeclaredField("INSTANCE");
        var active = recognizer.getDeclaredField("active");
        instance.setAccessible(true);
        active.setAccessible(true);
        AtomicBoolean on = (AtomicBoolean) active.get(instance.get(null));

        game.run("/anshar role assign alice subaru");
        game.run("tick 1");
        assertFalse(on.get(), "no round yet");
        game.run("start");
        // dave is the killer that keeps the round running, bob and carol plain civilians, whatever the draw gave.
        for (String line : new String[]{"/anshar role assign dave bandit", "/anshar role assign bob shen_ying", "/anshar role clear bob",
                "/anshar role assign carol shen_ying", "/anshar role clear carol"}) game.run(line);
        game.run("/anshar role assign alice subaru");
        game.run("tick 1");
        assertTrue(on.get());
        game.run("/anshar role assign alice rem");
        game.run("tick 1");
        assertFalse(on.get());
    }
}
