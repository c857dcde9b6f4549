/*
 * Drives the sre server's /anshar command trees and /ansharif through one Host session with four
 * players. The tests run in @Order and depend on each other. Test 1 starts the round. Test 2 ends
 * it with the gambler's win, which is why test 3 first sees INACTIVE. Test 3 starts Springtrap
 * mode, and test 4 relies on that mode. expect returns the output, so a caller can check more than
 * the wanted fragments.
 */
package net.welbero.anshar.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * The sre command trees. Four trees register the root /anshar (role, gamble/instinct, springtrap_form and the
 * mode/give/debug tree); each is reached through the one merged root.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SreCommandsTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        // The run folder property is set before Host.start, giving this class one fresh temporary
        // folder.
        System.setProperty("standin.run", Files.createTempDirectory("anshar-sre-commands").toString());
        game = Host.start("sre", "alice", "bob", "carol", "dave");
    }

    static String expect(String line, String... wanted) {
        String out = game.run(line);
        for (String text : wanted) assertTrue(out.contains(text), line + " -> " + out);
        return out;
    }

    @Test
    @Order(1)
    void ansharifTree() throws Exception {
        // A running round is needed before roles can be assigned and the sloth action used.
        game.run("start");
        // A killer who stays, and no other Subaru-family role, whatever the round handed out.
        for (String player : new String[]{"bob", "carol"}) game.run("anshar role clear " + player);
        game.run("anshar role assign dave serial_killer");
        expect("anshar role assign alice subaru_sloth", "Gave alice the role Subaru (Sloth)");
        // The sloth invites the player it looks at (alice faces +z): bob stands three blocks ahead.
        Object server = game.loader().loadClass("net.minecraft.server.MinecraftServer").getField("current").get(null);
        Object players = server.getClass().getMethod("method_3760").invoke(server);
        Object bob = players.getClass().getMethod("method_14566", String.class).invoke(players, "bob");
        // Moves bob to (0.5, 0.0, 3.5), the centre of the block three ahead along +z. That puts
        // him in the sloth's line of sight.
        bob.getClass().getMethod("method_5814", double.class, double.class, double.class).invoke(bob, 0.5, 0.0, 3.5);

        // The sloth action is triggered as alice, and the invite goes to bob, the player she looks
        // at.
        expect("skill alice anshar:subaru_sloth_action", "[to bob] alice invites you to be partners.");
        game.run("as bob /ansharif decline");
        // The decline used up the invite, so a later accept forms no partnership.
        assertFalse(game.run("as bob /ansharif accept").contains("partners"));
        // After 100 ticks the same action sends bob a fresh invite.
        game.run("tick 100");
        expect("skill alice anshar:subaru_sloth_action", "[to bob] alice invites you to be partners.");
        // carol was never invited, so her accept does nothing. Only bob's accept below pairs the
        // two and tells both players.
        assertFalse(game.run("as carol /ansharif accept").contains("partners"));
        expect("as bob /ansharif accept", "[to alice] You are now partners with bob.", "[to bob] You are now partners with alice.");
        // Run from the console, interact is refused because it needs a player source.
        expect("/ansharif interact", "A player is required to run this command here");
    }

    @Test
    @Order(2)
    void roleSetGamblerAndGambleTrees() {
        expect("/anshar role set gambler alice", "[to console] Gambler role set.");
        expect("/anshar role set gambler zed", "No player was found");
        expect("/anshar role list", "Buckshot Gambler (anshar:buckshot_gambler)");
        // One progress add counts one gamble win towards three, giving 1/3.
        expect("as alice /anshar gamble progress add", "[to alice] Gamble wins: 1/3", "Progress added.");
        expect("as alice /anshar gamble start carol", "[to carol] The gamble begins: 3 faults each.", "[to alice] Gamble started.");
        expect("as alice /anshar gamble status", "Gamble active: true, wins 1/3, openings 1");
        expect("/anshar gamble fault set carol 2", "Faults set.");
        // 9 passes the argument's lower bound but is refused. The value 2 above, within the 3
        // faults each side starts with, was accepted.
        expect("/anshar gamble fault set carol 9", "Not available right now.");
        // 0 fails at parse time, against the integer argument's minimum of 1.
        expect("/anshar gamble fault set carol 0", "Integer must not be less than 1, found 0");
        expect("/anshar gamble end", "Gamble ended.");
        expect("as alice /anshar instinct gambler toggle", "[payload s2c anshar:gambler_presentation to alice]", "Instinct preview updated.");
        // For bob the gamble subtree does not parse at all, so he gets the unknown-command error.
        expect("as bob /anshar gamble status", "[to bob] Unknown or incomplete command");
        // triggerwin ends the round with a message to every player, dave included. This leaves the
        // game inactive for the next test.
        expect("as alice /anshar gamble triggerwin", "[to dave] The Gambler Wins");
    }

    @Test
    @Order(3)
    void modeGiveAndDebugTree() {
        game.run("tick 5");
        expect("/anshar debug status", "Game status: INACTIVE");
        expect("/anshar debug sre", "SRE integration checks passed");
        expect("/anshar fated_showdown 0", "Integer must not be less than 1, found 0");
        expect("/anshar give gojo carol", "Assigned anshar:gojo to carol");
        expect("/anshar give sukuna zed", "No player was found");
        // Mode 3 starts a new game, so the next status reads ACTIVE and fated_showdown is refused.
        expect("/anshar springtrap_mode 3", "Springtrap has started the hunt!", "Starting Springtrap Mode.");
        expect("/anshar debug status", "Game status: ACTIVE");
        expect("/anshar fated_showdown", "A game is already running.");
    }

    @Test
    @Order(4)
    void springtrapFormTree() {
        // The mode picked one player at random: only that one can switch form.
        String springtrap = null;
        // Each player is tried in turn: the one that switches to frenzy is the Springtrap, and
        // every other player must get the wrong-target message.
        for (String player : new String[]{"alice", "bob", "carol", "dave"}) {
            String out = game.run("/anshar springtrap_form " + player + " frenzy");
            if (out.contains("弹簧陷阱形态：frenzy")) springtrap = player;
            else assertTrue(out.contains("目标必须是当前弹簧陷阱对局的角色"), out);
        }
        // At least one player must have switched, or the mode picked nobody.
        assertTrue(springtrap != null);
        // Puts the chosen Springtrap back into its normal form.
        expect("/anshar springtrap_form " + springtrap + " normal", "弹簧陷阱形态：normal");
        expect("/anshar springtrap_form zed normal", "No player was found");
    }
}
