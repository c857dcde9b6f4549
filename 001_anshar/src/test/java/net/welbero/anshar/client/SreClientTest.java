/*
 * Runs seven ordered tests on one sre host with alice as the local client, so each test inherits
 * the screens, roles and config left by the ones before it. Test 1 edits config through the
 * inventory's Anshar Roles screen, test 2 starts the round used through test 6, and test 7 starts
 * another. Tests that open a screen end with close(), so the next test's keys act with no screen
 * open.
 */
package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The sre client seen by the local player (alice): the role-config editor, the role-info key, the identity screen,
 * the Rem/Subaru bond HUD, the gambler table, role event music, the Subaru win theme and a tweak the editor sets. From test 2 on a round runs in which bob is
 * the killer and carol and dave wanderers.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SreClientTest extends ClientScene {
    @BeforeAll
    static void start() {
        host("sre", "alice", "bob", "carol", "dave");
    }

    @Test
    @Order(1)
    void roleConfigEditorSendsWeightsAndTweaksAndTheServersValuesComeBack() throws Exception {
        // Inventory key, then the mod's tab, then one plus step on a role weight; the new value
        // reaches the screen only through the sync the server sends back.
        String plus = run("key key.inventory", "click Anshar Roles", "click +");
        assertTrue(plus.contains("[payload c2s anshar:role_config_update from alice]") && plus.contains("[payload s2c anshar:role_config_sync to alice]"), plus);
        // One plus step leaves the weight showing 4.
        assertTrue(run("screen").contains("#55ff55: 4"));
        String minus = run("click Skills", "click -", "screen");
        // The jack ignite cooldown steps by 5 from 35.
        assertTrue(minus.contains("[payload c2s anshar:tweak_config_update from alice]") && minus.contains("#55ff55: 30"), minus);
        // A weight stops at 10.
        run("click Roles");
        // Seven more steps from 4 would reach 11, but the value is capped, so the screen shows 10
        // and never 11.
        for (int i = 0; i < 7; i++) run("click +");
        String top = run("screen");
        assertTrue(top.contains("#55ff55: 10") && !top.contains(": 11"), top);
        close();
    }

    @Test
    @Order(2)
    void roleInfoKeyTogglesTheHostsRoleScreenWhenNoOtherScreenIsOpen() throws Exception {
        // Roles are assigned after start, so bob is the killer; the tick delivers alice's role to
        // her client.
        run("start", "anshar role assign bob serial_killer", "anshar role assign carol wanderer", "anshar role assign dave wanderer",
                "anshar role assign alice wanderer", "tick 1");
        String info = run("key key.anshar.role_info", "screen");
        assertTrue(info.contains("RoleIntroduceScreen") && info.contains("Wanderer"), info);
        // Pressing the same key again closes the role screen.
        assertTrue(run("key key.anshar.role_info", "screen").contains("[screen] nothing open"));
        // With the inventory open, the role-info key leaves it in place and opens nothing.
        String busy = run("key key.inventory", "key key.anshar.role_info", "screen");
        assertTrue(busy.contains("LimitedInventoryScreen") && !busy.contains("RoleIntroduceScreen"), busy);
        close();
    }

    @Test
    @Order(3)
    void priestessGuessesOnTheIdentityScreen() throws Exception {
        // alice becomes priestess, and 25 ticks pass before her screen is opened from the
        // inventory.
        run("anshar role assign alice priestess", "tick 25");
        String opened = run("key key.inventory", "click Open", "screen");
        assertTrue(opened.contains("[payload s2c anshar:identity_screen to alice]") && opened.contains("IdentityScreen"), opened);
        assertTrue(opened.contains("Found 0/") && opened.contains("bob") && opened.contains("Arms Dealer"), opened);
        // Submit stays inactive until both a player and a role are chosen.
        assertTrue(run("click Submit").contains("clicked Submit (inactive)"));
        String guess = run("click bob", "click Arms Dealer", "click Submit");
        // bob is the killer, so naming him Arms Dealer is wrong and leaves no mistakes; the screen
        // is closed afterwards.
        assertTrue(guess.contains("[payload c2s anshar:priestess from alice]") && guess.contains("Wrong. Mistakes left: 0"), guess);
        assertTrue(run("screen").contains("nothing open"));
        // The skill key opens it too, once the 10-tick throttle is over.
        assertTrue(run("tick 10", "skill alice anshar:priestess_action", "tick 1", "screen").contains("IdentityScreen"));
        close();
    }

    @Test
    @Order(4)
    void remAndSubaruSeeTheirBondPartner() {
        // alice is still priestess here, so no bond line is drawn yet.
        assertFalse(run("hud").contains("Subaru: "));
        // With carol as Subaru and alice as Rem, alice's HUD names carol after 21 ticks.
        run("anshar role assign carol subaru", "anshar role assign alice rem", "tick 21");
        assertTrue(run("hud").contains("Subaru: carol"));
        run("anshar role assign carol wanderer", "anshar role assign alice subaru_greed", "tick 1");
        // As subaru_greed, alice's HUD starts at 2 returns with no cooldown.
        assertTrue(run("hud").contains("Returns 2, cooldown 0s,"));
    }

    @Test
    @Order(5)
    void aGambleSetsUpAndClearsTheGamblerTableOnTheClient() {
        // alice makes herself the gambler from her own command source.
        run("as alice anshar role set gambler alice", "tick 1");
        String table = run("as alice anshar gamble start bob", "tick 2");
        assertTrue(table.contains("[payload s2c anshar:gambler_presentation to alice]") && table.contains("[client sound] play anshar:gambler.table_spawn"), table);
        String hud = run("hud");
        // Both players start the table at 3 of 3 faults, with alice to move.
        assertTrue(hud.contains("Your turn") && hud.contains("alice: 3/3 faults | bob: 3/3 faults"), hud);
        // One gamble at a time.
        assertTrue(run("as alice anshar gamble start carol").contains("[to alice] Not available right now."));
        // Ending the gamble plays the removal sound and stops the ambience, and the turn line
        // leaves the HUD.
        String end = run("anshar gamble end", "tick 2");
        assertTrue(end.contains("[client sound] play anshar:gambler.table_remove") && end.contains("[client sound] stop anshar:gambler.table_ambience"), end);
        assertFalse(run("hud").contains("Your turn"));
    }

    @Test
    @Order(6)
    void aSchemerMindGamePlaysRoleEventMusicWhileTheSchemerLastsAndSubaruWinsWithHisTheme() {
        // With dave as schemer, the event music starts within 40 ticks.
        String music = run("anshar role assign dave schemer", "tick 40");
        assertTrue(music.contains("[client sound] play anshar:music_disc.schemer_mindgame"), music);
        // The event ends with its owner's role (and the schemer would hold the round open).
        String stop = run("anshar role assign dave wanderer", "anshar role assign alice subaru", "tick 1");
        assertTrue(stop.contains("[client sound] stop anshar:music_disc.schemer_mindgame"), stop);
        // alice, now Subaru, kills bob, the killer; two ticks later her win theme plays and the
        // piano cue does not.
        String end = run("kill alice bob", "tick 2");
        assertTrue(end.contains("[client sound] play anshar:subaru_win_bgm"), end);
        assertFalse(end.contains("ui.piano"), end);
    }

    @Test
    @Order(7)
    void theBombAgentPaysTheCostTheSkillsTabSets() throws Exception {
        // A new round starts, bob becomes bomb_agent and his money drops by 1000, and the skill
        // answers with its price.
        run("tick 5", "start", "anshar role assign bob bomb_agent", "money bob -1000");
        assertTrue(run("skill bob anshar:bomb_agent_boom").contains("Costs 350 coins."));
        // bomb_agent_cost is the first row of the Skills tab's third page; one step is 50.
        run("key key.inventory", "click Anshar Roles", "click Skills", "click Next", "click Next", "click -");
        close();
        // One minus step takes the cost from 350 to 300, and the next use reports the new price.
        assertTrue(run("skill bob anshar:bomb_agent_boom").contains("Costs 300 coins."));
    }
}
