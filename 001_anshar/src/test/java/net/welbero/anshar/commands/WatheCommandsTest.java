/*
 * Boots one wathe session with four players in a fresh temporary run directory and drives the
 * command trees through expect, which runs a line and asserts that its whole output holds every
 * wanted text. The four tests run in the fixed order 1 to 4 and share that session, so room
 * positions, the config file and the saved snapshot carry over from one test to the next. The game
 * is only started in changeRoleTree, so every earlier tree runs with no active round. Lines with
 * no "as" prefix come from the console.
 */
package net.welbero.anshar.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/** The wathe command trees (/welbero:map, /welbero:changeRole, the fated /anshar tree and /anshar test), as console and players. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheCommandsTest {
    static Path run;
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        run = Files.createTempDirectory("anshar-wathe-commands");
        // This is set before Host.start, and fatedTree later reads config/anshar.json from this
        // same directory.
        System.setProperty("standin.run", run.toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
    }

    static void expect(String line, String... wanted) {
        String out = game.run(line);
        // The failure message carries both the command and its full output.
        for (String text : wanted) assertTrue(out.contains(text), line + " -> " + out);
    }

    @Test
    @Order(1)
    void mapTree() {
        // Block coordinates are centred on x and z but not on y: 10 64 -5 becomes (10.5, 64.0,
        // -4.5).
        expect("as alice /welbero:map setRoomPos 3 10 64 -5", "[to alice] Set room 3 pos to :(10.5, 64.0, -4.5)");
        // Relative coordinates resolve from alice's position, so ~ ~2 ~ gives (0.5, 2.0, 0.5),
        // which puts alice at the origin block.
        expect("as alice /welbero:map setRoomPos 1 ~ ~2 ~", "[to alice] Set room 1 pos to :(0.5, 2.0, 0.5)");
        // The room index is bounded at 7.
        expect("as alice /welbero:map setRoomPos 8 1 2 3", "Integer must not be more than 7, found 8");
        // Both rooms set above are listed, which shows the positions are kept between calls.
        expect("as alice /welbero:map message", "[to alice] Room1 Pos: (0.5, 2.0, 0.5)", "[to alice] Room3 Pos: (10.5, 64.0, -4.5)");
        // bob cannot use the tree, so the parser reports it as unknown.
        expect("as bob /welbero:map message", "[to bob] Unknown or incomplete command");
    }

    @Test
    @Order(2)
    void fatedTree() throws Exception {
        expect("/anshar give gojo bob", "Assigned anshar:gojo to bob");
        expect("/anshar give sukuna carol", "Assigned anshar:sukuna to carol");
        // zed is not connected, so the console gets the error.
        expect("/anshar give gojo zed", "[to console] No player was found");
        expect("/anshar showdown force", "[to bob] The fated showdown begins!", "Fated showdown started.");
        expect("/anshar debug status", "showdown=true");
        expect("/anshar showdown jjk reset", "Fated showdown reset.");
        expect("/anshar debug status", "showdown=false");
        expect("/anshar debug check_rules", "Rule assertions passed.");
        // The toggle flips the flag to false and writes it to the config file, which the next line
        // checks.
        expect("/anshar pairing toggle", "Fated pairing: false");
        assertTrue(Files.readString(run.resolve("config/anshar.json")).contains("\"enable_fated_pairing\": false"));
        expect("/anshar bgm play fated_showdown_main", "[payload s2c anshar:fated_showdown to alice]");
        // The payload reaches alice's client, and its sound plays one tick later.
        expect("tick 1", "[client sound] play anshar:fated_showdown_main music");
        expect("/anshar bgm play Bad", "Invalid sound id.");
        expect("as bob /anshar debug status", "[to bob] Unknown or incomplete command");
    }

    @Test
    @Order(3)
    void testTree() {
        expect("/anshar test showdown start bob carol", "Test showdown started.");
        expect("/anshar test showdown status", "active=true, test_mode=true");
        expect("/anshar test showdown third_join dave", "Third-join interruption: true");
        expect("/anshar test showdown end", "Test showdown ended");
        expect("/anshar test showdown disconnect zed", "No player was found");
        expect("/anshar test bgm play anshar:subaru_win_bgm", "[payload s2c anshar:fated_showdown to alice]");
        expect("tick 1", "[client sound] play anshar:subaru_win_bgm music");
        expect("/anshar test bgm variation climax", "BGM phase: climax");
        expect("/anshar test bgm variation loud", "Phase must be intro, main, climax or end.");
        // This session starts without ProjectJJK, so the status gives the not-loaded reason.
        expect("/anshar test jjk status", "reason=projectjjk_not_loaded");
        // Loading fails until the save below has run.
        expect("/anshar test snapshot load", "No test snapshot is available.");
        expect("/anshar test snapshot save", "Saved test snapshot for 4 players.");
        expect("/anshar test snapshot load", "Test snapshot restored.");
    }

    @Test
    @Order(4)
    void changeRoleTree() {
        // Role changes need an active game, and the console "start" below provides one.
        expect("as alice /welbero:changeRole bob anshar:kira", "[to alice] Game is not active");
        game.run("start");
        expect("as alice /welbero:changeRole bob anshar:kira", "[payload s2c wathe:announce_welcome to bob]");
        expect("/welbero:changeRole carol anshar:rem", "[payload s2c wathe:announce_welcome to carol]");
        expect("as alice /welbero:changeRole zed anshar:kira", "No player was found");
        expect("as alice /welbero:changeRole bob nosuch:role", "Unknown role: nosuch:role");
        // bob may not use changeRole, just as he may not use the map tree.
        expect("as bob /welbero:changeRole bob anshar:kira", "[to bob] Unknown or incomplete command");
    }
}
