/*
 * Checks that anshar.json keeps a changed gamble value across a restart and that a malformed file
 * is left untouched. Each test points standin.run at its own temp folder before Host.start, so
 * sessions within one test share a config folder while the two tests never see each other's file.
 */
package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The gambler section of anshar.json is saved by its command and read back by the next start; a file that can't be read stays. */
class ConfigSectionTest {
    @Test
    void aChangedValueSurvivesARestart() throws Exception {
        Path run = Files.createTempDirectory("anshar-config");
        System.setProperty("standin.run", run.toString());
        Host.Session first = Host.start("sre", "alice");
        assertTrue(first.run("/anshar gamble config set gamble_cooldown 120").contains("Set gamble_cooldown to 120."));
        // A maximum of 60 is below the cooldown of 120 set just before, so the command refuses it.
        String outOfRange = first.run("/anshar gamble config set gamble_cooldown_max 60");
        assertTrue(outOfRange.contains("The cooldown must not exceed the maximum cooldown."), outOfRange);
        // The file is read only after the session has stopped.
        first.run("stop");
        assertTrue(Files.readString(run.resolve("config/anshar.json")).contains("\"gamble_cooldown\": 120"));

        Host.Session second = Host.start("sre", "alice");
        String shown = second.run("/anshar gamble config get");
        // standin.run was not changed, so the second start reads the same folder and reports the
        // saved 120.
        assertTrue(shown.contains("cooldown 120s (+15s, max 150s)"), shown);
    }

    @Test
    void anUnreadableFileIsLeftAsTheUserWroteIt() throws Exception {
        Path run = Files.createTempDirectory("anshar-config");
        System.setProperty("standin.run", run.toString());
        Path file = Files.createDirectories(run.resolve("config")).resolve("anshar.json");
        // The trailing comma and the unclosed outer brace make this text invalid JSON.
        String broken = "{ \"buckshot_gambler\": { \"gamble_cooldown\": 120, }";
        Files.writeString(file, broken);
        Host.Session session = Host.start("sre", "alice");
        assertTrue(session.run("/anshar gamble config get").contains("cooldown"));
        session.run("stop");
        // After a full start and stop, the broken text must still match character for character.
        assertEquals(broken, Files.readString(file));
    }
}
