/*
 * Checks roles whose setup and ability key go through the shared code, each test opening its own
 * scene on one host started for the class, with no fixed order between tests. Most tests press the
 * ability key with ability() and read what it prints, check the kit with inventory(), and set or
 * read coins with balance() to show the price of a purchase. The wathe mood tests change the
 * player's live task map to finish a task on demand.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Roles whose setup and ability key go through the shared code (AnsharRoleBranches / RoleTacticsService, identity,
 * Jack-o-Bonnie), handed on from the wathe role listener and ability payload, plus the wathe kits.
 */
class WatheSharedAbilityRolesTest extends WatheScene {
    /**
     * Started once for the class; since each test begins with scene, tests do not rely on one
     * another's order.
     */
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void ottosInvoiceIsPaidByAFinishedWatheTask() throws Exception {
        scene("otto");
        // wathe's mood draw hands out tasks at random; below the sky (y -1) none finishes, and the pending ones are
        // dropped before alice stands under it again.
        run("tp alice 0 -1 0", "tick 1300", "tp alice 0 0 0 -90 0");
        // Drops the tasks handed out meanwhile so that none finishes on its own and pays the
        // invoice early.
        tasks("alice").clear();
        // The first press issues the invoice to bob, the player ahead of alice.
        assertTrue(run("key key.noellesroles.ability", "tick 20").contains("alice targeted you."));
        run("tp alice 0 -1 0", "tick 1300", "tp alice 0 0 0 -90 0");
        tasks("alice").clear();
        // An unpaid invoice blocks the next one until a task is finished.
        assertTrue(ability().contains("You can't use that now."), "the invoice waits for a finished task");
        // OUTSIDE (done under the open sky) finishes on the next tick.
        tasks("alice").put(game.loader().loadClass("dev.doctor4t.wathe.cca.PlayerMoodComponent$Task").getField("OUTSIDE").get(null), 0);
        assertTrue(run("tick").contains("[to alice (actionbar)] Invoice paid."));
        // With the invoice paid, the key issues a new one.
        assertTrue(ability().contains("alice targeted you."));
    }

    @Test
    void schemerIsPaidForAFinishedWatheTask() throws Exception {
        scene("schemer");
        // Read after the role was assigned, so any coins the role gives at start are already
        // counted.
        int before = balance("alice");
        tasks("alice").clear();
        tasks("alice").put(game.loader().loadClass("dev.doctor4t.wathe.cca.PlayerMoodComponent$Task").getField("OUTSIDE").get(null), 0);
        run("tick");
        assertEquals(before + 50, balance("alice"));
    }

    /** The player's pending wathe mood tasks. */
    @SuppressWarnings("unchecked")
    static java.util.Map<Object, Integer> tasks(String name) throws ReflectiveOperationException {
        Object key = game.loader().loadClass("dev.doctor4t.wathe.cca.PlayerMoodComponent").getField("KEY").get(null);
        Object mood = key.getClass().getMethod("get", Object.class).invoke(key, player(name));
        return (java.util.Map<Object, Integer>) mood.getClass().getField("tasks").get(mood);
    }

    @Test
    void thunderKingStartsWithBombsAndArmsAChargeForCoins() {
        scene("thunder_king");
        assertTrue(inventory("alice").contains("3 anshar:homemade_bomb"));
        // The kit gives 25 coins, under the 125 a charge costs.
        assertEquals(25, balance("alice"));
        assertTrue(ability().contains("Skill unavailable."), "a charge costs 125");
        balance("alice", 200);
        assertTrue(ability().contains("Demolition Charge used. Cooldown 75s"));
        // 200 - 125 = 75 left after the charge.
        assertEquals(75, balance("alice"));
    }

    @Test
    void magicianKeepsOneWandAndItHidesHim() {
        scene("magician");
        // Refused while the starting wand is still held.
        assertTrue(ability().contains("Skill unavailable."), "a spare wand only while none is held");
        // Air in slot 0 after the use shows the wand was spent.
        assertTrue(run("use alice 0").contains("alice used 0 minecraft:air"), "the wand is spent");
        balance("alice", 150);
        assertTrue(ability().contains("Spare Wand used. Cooldown 60s"));
        assertTrue(inventory("alice").contains("anshar:magician_stick"));
        // 150 - 150 = 0, so the spare wand costs 150.
        assertEquals(0, balance("alice"));
    }

    @Test
    void serialKillerMarksThePlayerAhead() {
        scene("serial_killer");
        String mark = ability();
        assertTrue(mark.contains("Marked bob for 15s.") && mark.contains("[to bob (actionbar)] You have been marked! 15s."), mark);
        // A second press right away falls in the cooldown and marks no one.
        assertFalse(ability().contains("Marked"), "the 60 s cooldown");
    }

    @Test
    void wandererSwapsKeyAndLetterForAKnifeAndPatrols() {
        scene("wanderer");
        assertTrue(inventory("alice").contains("wathe:knife"));
        assertTrue(ability().contains("Patrol used. Cooldown 60s"));
        // A second press right away is inside the 60 s cooldown.
        assertFalse(ability().contains("Patrol used"));
        // A knife kill needs the authorization a body gives; sparing an innocent spends it.
        assertTrue(run("kill alice bob").contains("the kill was refused"));
        // carol is moved next to alice and killed there, leaving a body near her; dave is given
        // the magician role so he counts as an innocent.
        run("anshar role assign dave magician", "tp carol 1 0 1", "kill erin carol", "tick");
        assertTrue(ability().contains("[to alice (actionbar)] You can use the knife now."));
        // Refused for dave, the innocent, and this refusal uses up the authorization.
        assertTrue(run("kill alice dave").contains("You can't kill an innocent."));
        // Without authorization, bob cannot be knifed either.
        assertTrue(run("kill alice bob").contains("the kill was refused"));
        // alice moves away from carol's body and a new body, dave's, falls right beside her.
        assertTrue(run("tp carol 40 0 40", "tp alice 20 0 0 -90 0", "tp dave 21 0 0", "kill erin dave", "tick").contains("erin -> dave: killed"));
        assertTrue(ability().contains("You can use the knife now."));
        // Once bob is a bandit he is no innocent, so the authorized knife kill goes through.
        assertTrue(run("anshar role assign bob bandit", "kill alice bob").contains("alice -> bob: killed"));
    }

    @Test
    void priestessGetsHerReportAndOpensTheIdentityScreen() {
        scene("priestess");
        assertFalse(inventory("alice").contains("Priestess's Report"), "the report comes four seconds later");
        // 100 ticks are 5 s, past the four seconds the report waits.
        run("tick 100");
        assertTrue(inventory("alice").contains("Priestess's Report"), inventory("alice"));
        assertTrue(ability().contains("[payload s2c anshar:identity_screen to alice]"));
        assertTrue(run("screen").contains("Pick a player and guess their role"));
        String wrong = run("click bob", "click Bandit", "click Submit");
        // One wrong guess leaves no mistakes.
        assertTrue(wrong.contains("[payload c2s anshar:priestess from alice]") && wrong.contains("Wrong. Mistakes left: 0"), wrong);
        // The screen opens at most once every 10 ticks.
        run("tick 10");
        // Reopens the screen now that the 10 ticks have passed.
        ability();
        // erin holds the bandit role from scene, so this guess is right.
        String right = run("click erin", "click Bandit", "click Submit");
        assertTrue(right.contains("[payload c2s anshar:priestess from alice]") && !right.contains("Wrong."), right);
    }

    @Test
    void schemerAndTheEntityGetTheirIdentityItems() {
        scene("schemer");
        run("tick 40");
        assertTrue(inventory("alice").contains("anshar:death_note"), inventory("alice"));
        scene("the_entity");
        run("tick 40");
        assertTrue(inventory("alice").contains("anshar:darkness_cross"));
        // Changing the role took the schemer's death note away again.
        assertFalse(inventory("alice").contains("anshar:death_note"), "the old role's items are taken");
        assertTrue(ability().contains("[sound] anshar:darkness_cross"));
    }

    @Test
    void scavengerIsRefusedTheAbility() {
        scene("scavenger");
        assertTrue(ability().contains("Rats can't use skills."));
    }

    @Test
    void armsDealerBuysLockpicks() {
        scene("arms_dealer");
        // Refused at 0 coins; 100 - 75 = 25 is left after the purchase.
        assertTrue(ability().contains("Skill unavailable."), "two lockpicks cost 75");
        balance("alice", 100);
        assertTrue(ability().contains("Lockpicks used. Cooldown 45s"));
        assertEquals(25, balance("alice"));
    }

    @Test
    void skeletonGetsAKnifeBesideAnotherKillerAndEscapes() {
        scene("skeleton");
        assertFalse(inventory("alice").contains("wathe:knife"), "the knife comes a second later");
        // 21 ticks pass the second (20 ticks) the knife waits.
        run("tick 21");
        assertTrue(inventory("alice").contains("wathe:knife"));
        assertTrue(ability().contains("Escape used. Cooldown 60s"));
    }

    @Test
    void savageCarriesASpearAndSweeps() {
        scene("savage");
        assertTrue(inventory("alice").contains("minecraft:trident") && inventory("alice").contains("spear:1b"));
        assertTrue(ability().contains("Sweep used. Cooldown 40s"));
        assertFalse(ability().contains("Sweep used"));
    }

    @Test
    void banditStartsArmed() {
        scene("bandit");
        assertTrue(inventory("alice").contains("wathe:revolver") && inventory("alice").contains("wathe:crowbar"));
    }

    @Test
    void jackOBonnieIgnitesOnlyAMarkedTarget() {
        scene("jack_o_bonnie");
        // The ability needs a target marked by an ember first.
        assertTrue(ability().contains("No marked target."));
        run("give alice anshar:ember_urn");
        assertTrue(run("use alice 0").contains("Ember thrown."));
        // The urn is thrown at bob, standing straight ahead, and after 20 ticks he has stepped on
        // the ember and is marked.
        assertTrue(run("tick 20").contains("[to bob (actionbar)] You stepped on an ember!"));
        assertTrue(ability().contains("[to bob (actionbar)] You feel a sudden heat!"));
    }
}
