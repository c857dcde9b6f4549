/*
 * Starts a wathe round with a bomb agent and a Thunder King. It first shows that pressing the
 * ability key without enough coins sets off no grenade. It then sets alice's shop balance
 * reflectively and presses again. The blast kills the Thunder King, and the end screen shows his
 * win while alice, the local client, hears the lose sound.
 */
package net.welbero.anshar.round;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The Thunder King's own win under wathe: caught in a grenade blast, he ends the round alone on the end screen. */
class WinPathsWatheTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-winpaths-wathe").toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    @Test
    void theThunderKingWinsWhenABlastKillsHim() throws Exception {
        run("start", "anshar role clear alice", "anshar role clear bob", "anshar role clear carol", "anshar role clear dave",
                "anshar role assign alice bomb_agent", "anshar role assign bob thunder_king", "anshar role assign carol magician",
                "anshar role assign dave ghoul", "tick 5");
        // This first press happens before any balance is set, so no grenade explodes.
        assertFalse(run("key key.noellesroles.ability", "tick").contains("grenade.explode"), "under 250 coins nothing happens");
        // The bomb agent's blast costs 250 coins: set alice's wathe shop balance as the admin would.
        Object alice = game.loader().loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        // The shop component is reached through its KEY for alice's local player.
        Object key = game.loader().loadClass("dev.doctor4t.wathe.cca.PlayerShopComponent").getField("KEY").get(null);
        Object shop = key.getClass().getMethod("get", Object.class).invoke(key, alice);
        // 300 covers the 250-coin cost of the blast.
        shop.getClass().getMethod("setBalance", int.class).invoke(shop, 300);
        // Three ticks let the blast resolve and the round end before the hud is read.
        String end = run("key key.noellesroles.ability", "tick 3", "hud");
        assertTrue(end.contains("[hud] text") && end.contains("Thunder King Wins") && end.contains("The Thunder King reached his goal.")
                && end.contains("play wathe:ui.piano.lose"), end);
    }
}
