/*
 * Checks the kill vetoes, rewards and a role win by running the host's kill command on one host
 * shared by the class, with tests run in declared order. Later tests depend on earlier ones: who
 * is still alive carries over, so the serial killer and thunder king tests pick their players
 * among the innocents still alive instead of using fixed names.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The kill rules the roles rest on, through the host's kill: killerConfirmMixin's vetoes and rewards, the death gate
 * (the shared AnsharDeathGate ahead of Anshar's own listener) and a role win.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheKillRulesTest extends WatheScene {
    /**
     * The three players that scene leaves as plain civilians; alice takes the tested role and erin
     * is the bandit.
     */
    private static final List<String> INNOCENTS = List.of("bob", "carol", "dave");

    @BeforeAll
    static void start() {
        host();
    }

    @Test
    @Order(1)
    void skeletonLeavesADecoyOnlyForTheFirstLethalHit() {
        scene("civilian");
        // 21 ticks let the skeleton's delayed setup finish before the first lethal hit.
        run("anshar role assign dave skeleton", "tick 21");
        String first = run("kill erin dave");
        assertTrue(first.contains("the kill was refused"), first);
        assertTrue(alive("dave"));
        assertTrue(run("kill erin dave").contains("erin -> dave: killed"));
    }

    @Test
    @Order(2)
    void sharedDeathRulesHoldOnWathe() {
        scene("arms_dealer");
        assertTrue(run("kill erin alice").contains("the kill was refused"), "the Arms Dealer cannot be killed in a round");
        scene("reinhard");
        // After 600 ticks (30 s) the ability key is pressed and 20 more ticks pass before bob is
        // attacked.
        run("tick 600", "key key.noellesroles.ability", "tick 20");
        String shielded = run("kill erin bob");
        assertTrue(shielded.contains("Your shield broke.") && shielded.contains("the kill was refused"), shielded);
        scene("subaru");
        String returned = run("kill erin alice");
        assertTrue(returned.contains("[to alice (actionbar)] Return by Death.") && returned.contains("the kill was refused"), returned);
    }

    @Test
    @Order(3)
    void serialKillerMayKillOnlyItsTargetAndIsPaidForIt() {
        scene("serial_killer");
        run("tick 2");
        // The target is read straight from the component's private field, since the console does
        // not print it.
        UUID target = (UUID) field("SerialKillerComponent", "alice", "target");
        // The target is drawn among the living innocents: bob, carol and dave, as far as earlier tests left them alive.
        String targetName = INNOCENTS.stream().filter(n -> uuid(n).equals(target)).findFirst().orElseThrow();
        // A second living innocent besides the target, used to check that the kill is vetoed.
        String other = INNOCENTS.stream().filter(n -> !n.equals(targetName) && alive(n)).findFirst().orElseThrow();
        assertTrue(run("kill alice " + other).contains("That's not your target."));
        assertTrue(alive(other));
        assertTrue(run("kill alice " + targetName).contains("killed"));
        run("tick 2");
        // scene set alice's balance to 0, so all 50 coins are the payment for the target kill.
        assertEquals(50, balance("alice"));
    }

    @Test
    @Order(4)
    void thunderKingWinsWhenAGrenadeKillsHim() {
        // Chosen before scene because the round from the previous test is still running and its
        // dead stay dead.
        String king = INNOCENTS.stream().filter(WatheScene::alive).findFirst().orElseThrow();
        scene("bomb_agent");
        // The king stands two blocks east, in front of alice, where the bomb agent's throw lands.
        run("anshar role assign " + king + " thunder_king", "tp " + king + " 2 0 0");
        // Gives alice enough coins for the ability press below.
        balance("alice", 300);
        ability();
        String end = run("hud");
        assertTrue(end.contains("Thunder King Wins") && end.contains("The Thunder King reached his goal."), end);
    }

    private static UUID uuid(String name) {
        // Minecraft's offline-mode player id: a name-based UUID from the bytes of "OfflinePlayer:"
        // plus the name, so "bob" always maps to the same id that the game gave bob.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
