/*
 * Presses the host's ability key for one role per test on a single wathe game started in
 * @BeforeAll. Each test calls scene(role) to make alice that role and ability() to press the key,
 * then reads the payload, chat and actionbar lines. The tests run in @Order because cooldowns,
 * bodies and component fields carry over from one test to the next, which is why test 10 clears
 * the shared ability cooldown.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The roles the local client drives with the host's ability key (AnsharClient's dispatcher and its payloads). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheAbilityKeyRolesTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    @Order(1)
    void lawlietScansANearbyPlayerThenWaitsOutTheCooldown() {
        scene("l_lawliet");
        String scan = ability();
        assertTrue(scan.contains("[payload c2s anshar:lawliet from alice]") && scan.contains("bob is low risk. Cooldown 90s"), scan);
        // A second scan during the 90 s cooldown prints no risk line.
        assertFalse(ability().contains("risk"), "a second scan during the cooldown");
        scene("l_lawliet");
        // With bob 40 blocks away the scan finds nobody.
        run("tp bob 40 0 40");
        assertTrue(ability().contains("No one to scan nearby."));
    }

    @Test
    @Order(2)
    void scp049MarksThePlayerAheadAndCuresOnlyUpClose() {
        scene("scp_049");
        // At 20 blocks bob is out of range; at 3 blocks he gets marked.
        run("tp bob 0 0 20");
        assertTrue(ability().contains("[to alice (actionbar)] No target in range."));
        run("tp bob 3 0 0");
        String mark = ability();
        assertTrue(mark.contains("[to alice (actionbar)] Target marked.") && mark.contains("[to bob (actionbar)] You feel observed."), mark);
        // A second press tries to cure him but needs him closer.
        assertTrue(ability().contains("Too far to cure."));
        // The mark keeps bob from being killed by alice.
        assertTrue(run("kill alice bob").contains("the kill was refused"));
    }

    @Test
    @Order(3)
    void ghoulEatsTheBodyInReachOnce() {
        scene("ghoul");
        run("kill erin carol", "tp alice 40 0 41");
        String eat = ability();
        assertTrue(eat.contains("[payload c2s anshar:ghoul_eat from alice]"), eat);
        // 30 s is 600 ticks, so more than 500 remain right after eating.
        assertTrue(cooldown("alice") > 500, "the 30 s eating cooldown");
        run("tp alice 0 0 0");
        // With no body in reach the client sends no payload at all.
        assertFalse(ability().contains("ghoul_eat"), "no body in reach, nothing is sent");
    }

    @Test
    @Order(4)
    void presidentInvestigatesABodyAndNeedsTwoForTheBarrier() {
        scene("president");
        run("tick 25", "kill erin dave", "tp alice 40 0 41");
        String first = ability();
        // Each body counts only on a 50 % roll, so either answer is accepted.
        assertTrue(first.contains("Bodies found: 1") || first.contains("No bodies found"), first);
        // Swapping alice to ghoul and back does not forget the checked body.
        String again = run("anshar role assign alice ghoul", "anshar role assign alice president", "key key.noellesroles.ability", "tick");
        assertTrue(again.contains("You already checked this body."), again);
    }

    @Test
    @Order(5)
    void shenYingLaunchesTheOthersForCoins() {
        scene("shen_ying");
        // Alice has no coins, so the key does nothing.
        assertFalse(ability().contains("beefly"), "no coins, no launch");
        run("tp bob 2 0 0");
        balance("alice", 200);
        String launch = ability();
        assertTrue(launch.contains("[sound] anshar:beefly"), launch);
        // 30 s is 600 ticks; one tick has passed, which leaves at least 599.
        assertTrue(cooldown("alice") >= 599);
    }

    @Test
    @Order(6)
    void wonderOfUCastsAnIllusionAndMarksWhoeverHitsIt() {
        scene("wonder_of_u");
        String illusion = ability();
        assertTrue(illusion.contains("[payload s2c anshar:wonder_illusion to alice]"), illusion);
        // A second cast falls inside the 70 s cooldown and sends no illusion.
        assertFalse(ability().contains("wonder_illusion"), "the 70 s cooldown");
        // bob punches bare-handed: wathe asks its AllowPlayerPunching listeners, Wonder of U's among them.
        assertTrue(run("clear bob", "attack bob alice").contains("[to bob (actionbar)] You feel something following you."));
    }

    @Test
    @Order(7)
    void subaruConfidesInThePlayerAhead() {
        scene("subaru");
        String confide = ability();
        // bob hears either that Subaru trusts him or that Subaru hides something; alice is told she confided.
        assertTrue(confide.contains("[to bob] Subaru") && confide.contains("You confided in bob."), confide);
        // Yaw 90 faces -x, away from bob, so no one stands ahead.
        run("tp alice 0 0 0 90 0");
        assertTrue(ability().contains("No one to confide in."));
    }

    @Test
    @Order(8)
    void remGuardsThePlayerAheadFromAKill() {
        scene("rem");
        // The same facing trick as Subaru: yaw 90 finds no one, yaw -90 faces bob.
        run("tp alice 0 0 0 90 0");
        assertTrue(ability().contains("[to alice (actionbar)] No one to guard nearby."));
        run("tp alice 0 0 0 -90 0");
        String guard = ability();
        assertTrue(guard.contains("You guard bob.") && guard.contains("Rem is guarding you."), guard);
        String kill = run("kill erin bob");
        // The guard both messages and refuses erin's kill.
        assertTrue(kill.contains("Rem's guard blocked the attack.") && kill.contains("the kill was refused"), kill);
    }
    @Test
    @Order(9)
    void kiraPlantsABombAndLaterCastsTheHeartAttackFromTheWheel() {
        scene("kira");
        // Pitch 80 looks down at a block, which the bomb needs.
        run("tp alice 0 0 0 -90 80");
        ability();
        String bomb = run("click First Bomb");
        assertTrue(bomb.contains("[payload c2s anshar:kira_ability from alice]") && bomb.contains("First Bomb set."), bomb);
        // The heart attack unlocks after 120 s as Kira; the client copy syncs every second.
        run("tp alice 0 0 0 -90 0", "tick 2440");
        ability();
        String wheel = run("screen");
        assertTrue(wheel.contains("KiraAbilityWheelScreen") && wheel.contains("Heart") && wheel.contains("Dust"), wheel);
        // No block in reach now, so the first bomb stays inactive.
        assertTrue(run("click First Bomb").contains("(inactive)"));
        String heart = run("click Second Bomb: Heart Attack");
        assertTrue(heart.contains("[payload c2s anshar:kira_ability from alice]") && heart.contains("Heart Attack cast."), heart);
        // Casting closes the wheel.
        assertTrue(run("screen").contains("nothing open"));
    }

    @Test
    @Order(10)
    void presidentsBarrierFromTwoBodiesSavesHimOnce() {
        scene("president");
        // Each body counts with a 50 % roll, so the two bodies are set here.
        set("PresidentComponent", "alice", "bodies", 2);
        // The cooldowns of the earlier roles are cleared too.
        set("org.agmas.noellesroles.AbilityPlayerComponent", "alice", "cooldown", 0);
        // Two bodies let the press raise the barrier.
        ability();
        String saved = run("kill erin alice");
        assertTrue(saved.contains("[to alice (actionbar)] Your barrier saved you.") && saved.contains("the kill was refused"), saved);
        // One save uses the barrier up.
        assertFalse((boolean) field("PresidentComponent", "alice", "barrier"), "the barrier is spent");
    }

    @Test
    @Order(11)
    void bombAgentBlowsUpForCoinsAndKillsWhoIsNear() {
        scene("bomb_agent");
        // 350 coins is the price, so with none nothing explodes.
        assertFalse(ability().contains("grenade.explode"), "under 350 coins nothing happens");
        balance("alice", 400);
        String boom = ability();
        assertTrue(boom.contains("[sound] wathe:item.grenade.explode"), boom);
        // Bob stands close enough to die in the blast.
        assertFalse(alive("bob"), "bob was in the blast");
    }
}
