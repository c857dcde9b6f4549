/*
 * Drives the mod's items through the console's give and use commands on one host shared by every
 * test here, each test first calling scene so alice holds a role. The tests run in their declared
 * order because state outlives a test: a round left running with dead players carries into the
 * next scene, so endRound clears every role before the tests that need everyone alive.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mod's items, used from the hotbar with the host's item use ("use <player> <slot>"). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheItemsTest extends WatheScene {
    @BeforeAll
    static void start() {
        // Starts once for the whole class, so every test below reads and changes the same game.
        host();
    }

    @Test
    @Order(1)
    void bulletproofVestArmoursOnceAndIsSpent() {
        scene("civilian");
        // The two vests land in slots 0 and 1.
        run("give alice anshar:bulletproof_vest", "give alice anshar:bulletproof_vest");
        // The use line prints the stack left in the slot, so air in slot 0 means the worn vest was
        // used up.
        String first = run("use alice 0");
        assertTrue(first.contains("alice used 0 minecraft:air"), first);
        assertTrue(run("use alice 1").contains("alice used 1 anshar:bulletproof_vest"), "already armoured, the second vest is kept");
        // With the vest on, erin's first kill is vetoed and the same kill run again goes through.
        assertTrue(run("kill erin alice").contains("the kill was refused"), "the vest takes one death");
        assertTrue(run("kill erin alice").contains("erin -> alice: killed"));
        // alice is dead now, so the round is ended before the next test opens its scene.
        endRound();
    }

    @Test
    @Order(2)
    void identityItemsWorkOnlyForTheirRole() {
        scene("civilian");
        // Slot 0 holds the death note and slot 1 the darkness cross; as a civilian neither use
        // opens the identity screen.
        run("give alice anshar:death_note", "give alice anshar:darkness_cross");
        assertFalse(run("use alice 0", "use alice 1").contains("identity_screen"));
        // scene clears alice's inventory, so slot 0 is filled only by the schemer's own death
        // note, which arrives within the 40 ticks below.
        scene("schemer");
        run("tick 40");
        String note = run("use alice 0", "tick");
        assertTrue(note.contains("[payload s2c anshar:identity_screen to alice]"), note);
        String screen = run("screen");
        assertTrue(screen.contains("IdentityScreen") && screen.contains("Death Note") && screen.contains("bob"), screen);
        // Closes the screen before the next scene is set up.
        run("click gui.done");
        scene("the_entity");
        run("tick 40");
        assertTrue(run("use alice 0").contains("[sound] anshar:darkness_cross"));
    }

    @Test
    @Order(3)
    void reZeroItemCastsForItsRoleOnceUnlocked() {
        scene("emilia");
        run("give alice anshar:frost_crystal");
        // 600 ticks at 20 ticks a second are the 30 s lock; before that the use fails.
        assertTrue(run("use alice 0").contains("anshar:frost_crystal: field_5814"), "locked for the first 30 s");
        run("tick 600");
        // field_21466 is CONSUME, field_5814 FAIL: the cast starts.
        assertTrue(run("use alice 0").contains("anshar:frost_crystal: field_21466"));
    }

    @Test
    @Order(4)
    void emberSeedNeedsAFloorAndTheKitsRefuseOutsideTheirSession() {
        scene("jack_o_bonnie");
        run("give alice anshar:ember_seed", "give alice anshar:gambler_beer", "give alice anshar:springtrap_throwing_axe");
        // At pitch 0 alice looks level, so there is no floor in reach to place the seed on.
        assertTrue(run("use alice 0").contains("Can't place that here."));
        // Yaw -90 keeps her facing east and pitch 80 turns her almost straight down at the floor.
        run("tp alice 0 0 0 -90 80");
        assertTrue(run("use alice 0").contains("Ember placed."));
        // Slots 1 and 2 hold the beer and the axe, which refuse while no session is running.
        assertTrue(run("use alice 1").contains("It's not your turn."));
        assertTrue(run("use alice 2").contains("You can't throw the axe now."));
    }

    @Test
    @Order(5)
    void homemadeBombIsThrownAndBlowsUpWhereItLands() {
        scene("thunder_king");
        // The thunder king's kit holds 3 bombs in slot 0, so after one throw the printed stack is
        // 2.
        String thrown = run("use alice 0");
        assertTrue(thrown.contains("[sound] wathe:item.grenade.throw") && thrown.contains("alice used 2 anshar:homemade_bomb"), thrown);
        // 40 ticks give the thrown bomb time to land and go off.
        assertTrue(run("tick 40").contains("[sound] wathe:item.grenade.explode"));
        // bob stands two blocks east, straight in front of alice, where the bomb comes down.
        assertFalse(alive("bob"), "bob stood where it landed");
    }

    /** Ends the running round (with every role a civilian no killer is left): the next scene starts with everyone alive. */
    static void endRound() {
        // Each player, erin included, is assigned the civilian role and then cleared, which also
        // takes away the bandit role scene gave erin.
        for (String name : new String[]{"alice", "bob", "carol", "dave", "erin"}) run("anshar role assign " + name + " shen_ying", "anshar role clear " + name);
        // A few ticks let the round notice that no killer is left.
        run("tick 5");
    }

    @Test
    @Order(6)
    void theWonderOfUMayNotShootAndMarksWhoShootsHer() {
        // The bomb test left bob dead in a running round.
        endRound();
        scene("civilian");
        // Yaw 90 faces west: bob at x 2 aims at alice at the origin and dave at x 4 aims at bob,
        // each holding only a revolver in slot 0.
        run("anshar role assign bob wonder_of_u", "tp bob 2 0 0 90 0", "tp dave 4 0 0 90 0", "clear bob", "clear dave",
                "give bob wathe:revolver", "give dave wathe:revolver");
        String refused = run("use bob 0");
        assertTrue(refused.contains("bob shoots at alice") && !refused.contains("[death] alice"), refused);
        // The Wonder's dodge may make the shot miss; the shooter is marked either way.
        String shot = run("use dave 0");
        assertTrue(shot.contains("[to dave (actionbar)] You feel something following you."), shot);
    }

    @Test
    @Order(7)
    void lawlietDiesForShootingAnInnocent() {
        endRound();
        scene("l_lawliet");
        // bob, straight ahead of alice, is a plain civilian, so alice's revolver shot hits an
        // innocent.
        run("anshar role assign bob shen_ying", "give alice wathe:revolver");
        String shot = run("use alice 0");
        assertTrue(shot.contains("[death] bob (wathe:gun_shot)") && shot.contains("You shot an innocent and are punished.")
                && shot.contains("[death] alice (wathe:generic)"), shot);
    }
}
