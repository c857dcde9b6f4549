/*
 * Drives one wathe host from the console, with alice as the local client, and follows a single
 * showdown track through its start, a phase change, the clash flash and its end. Sounds are
 * checked in the client sound log, and phases through ClientScene.phase(), which reads the track's
 * private field.
 */
package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The fated-showdown BGM on the wathe client: FatedShowdownS2CPacket starts, phases, flashes and stops one track. */
class FatedShowdownMusicTest extends ClientScene {
    @Test
    void showdownPacketsStartSwitchFlashAndStopTheTrack() throws Exception {
        host("wathe", "alice", "bob", "carol");
        // The tick lets the start packet reach the client; the main track plays while the phase is
        // still INTRO.
        String begin = game.run("anshar test showdown start alice bob") + game.run("tick 1");
        assertTrue(begin.contains("[client sound] play anshar:fated_showdown_main music"), begin);
        assertEquals("INTRO", phase());

        // An id the client has no sound for is skipped and the track plays on.
        String unknown = game.run("anshar bgm play nope") + game.run("tick 1");
        assertFalse(unknown.contains("[client sound]"), unknown);
        game.run("anshar test bgm variation climax");
        game.run("tick 1");
        assertEquals("CLIMAX", phase());

        String clash = game.run("anshar test showdown domain_clash") + game.run("tick 1");
        assertTrue(clash.contains("[client sound] play minecraft:field_38830"), clash);
        String flash = game.run("hud");
        // Splitting with limit -1 counts every match, even one at the very end: two parts mean
        // exactly one white fill at the screen origin.
        assertEquals(1, flash.split("fill @0,0 #ffffffff", -1).length - 1, flash);
        game.run("tick 24");
        // After 24 more ticks, the flash is gone from the HUD.
        assertFalse(game.run("hud").contains("fill @0,0"));

        game.run("anshar test showdown end");
        // The main track's stop appears within 40 ticks of the end command.
        assertTrue(game.run("tick 40").contains("[client sound] stop anshar:fated_showdown_main"));
    }
}
