/*
 * Exercises the rules that decide whether a kill goes through. Each test puts one role in a fresh
 * scene and runs the host's kill verb, mostly as dave, the bandit, and asserts on the printed
 * outcome. Where a role refuses ordinary kills, an operator's /kill, run as a plain command line,
 * ends the player instead; the following kill verb on that player then prints killed because the
 * target is already dead.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The order of the kill pipeline (SreKillPipeline.confirmKill, then AnsharDeathGate.allowDeath) with the host's kill. */
class SreKillRulesTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void armsDealerDiesOnlyToAnOperatorsKill() {
        scene("bob", "arms_dealer");
        assertTrue(run("kill dave bob").contains("the kill was refused"));
        // The operator's /kill is expected to pass the dealer's protection.
        run("/kill bob");
        assertTrue(run("kill dave bob").contains("killed"), "already dead");
    }

    @Test
    void wandererKillsOnceARightClickedBodyAuthorisesIt() {
        scene("alice", "wanderer");
        assertTrue(run("kill alice dave").contains("the kill was refused"));
        // dave kills bob to leave a body, and a tick passes before alice right-clicks it.
        run("kill dave bob", "tick");
        assertTrue(run("interact alice").contains("[to alice (actionbar)] You can use the knife now."));
        assertTrue(run("kill alice dave").contains("alice -> dave: killed"));
    }

    @Test
    void anOperatorsKillSkipsReturnByDeath() {
        scene("bob", "subaru");
        assertTrue(run("kill dave bob").contains("Return by Death."));
        // Five ticks let the return by death play out before the operator's kill.
        run("tick 5", "/kill bob");
        assertTrue(run("kill dave bob").contains("killed"), "already dead");
    }

    @Test
    void springtrapKillsThroughABarrier() {
        scene("bob", "president");
        // bob, as President, puts a barrier on carol two blocks ahead of him.
        skill("bob", "president_barrier", "carol");
        // dave becomes springtrap and stands at z 4, two blocks beyond carol.
        run("anshar give springtrap dave", "tp dave 0 0 4");
        String kill = run("kill dave carol");
        // The kill must succeed without the barrier's saving message.
        assertTrue(kill.contains("killed") && !kill.contains("Your barrier saved you."), kill);
    }

    @Test
    void lionsHeartHoldsUntilTheHeartIsBroken() {
        scene("bob", "regulus");
        // The contract stores Regulus's heart in carol, so bob survives dave's first kill.
        skill("bob", "regulus_contract", "carol");
        assertTrue(run("kill dave bob").contains("the kill was refused"));
        // Killing carol shatters the heart, and bob's next death goes through.
        assertTrue(run("kill dave carol").contains("Regulus's heart has shattered!"));
        assertTrue(run("kill dave bob").contains("killed"));
    }

    /** The revolver's cooldown outlasts a scene, so a later shot waits it out. */
    @Test
    void lawlietAndRemPayForShootingAnInnocent() {
        scene("bob", "l_lawliet");
        // carol is made a serial killer, so bob's first shot hits a killer and bob survives it.
        run("anshar role assign carol serial_killer", "give bob starrailexpress:revolver");
        String valid = run("use bob");
        assertTrue(valid.contains("[death] carol (starrailexpress:gun_shot)") && valid.contains("[to bob (actionbar)] You shot a killer.")
                && !valid.contains("[death] bob"), valid);
        // The new scene leaves carol a plain civilian, so the same shot now punishes bob.
        scene("bob", "l_lawliet");
        // The 200 ticks wait out the revolver cooldown carried over from the first scene.
        run("give bob starrailexpress:revolver", "tick 200");
        String wrong = run("use bob");
        assertTrue(wrong.contains("[death] carol (starrailexpress:gun_shot)") && wrong.contains("You shot an innocent and are punished.")
                && wrong.contains("[death] bob (starrailexpress:generic)"), wrong);
        scene("bob", "rem");
        run("give bob starrailexpress:revolver", "tick 200");
        String rem = run("use bob");
        assertTrue(rem.contains("[death] carol (starrailexpress:gun_shot)") && rem.contains("[death] bob (starrailexpress:generic)"), rem);
    }

    @Test
    void aBulletproofVestSavesOneKill() {
        scene("alice", "shen_ying");
        // bob holds two vests in slots 0 and 1.
        run("clear bob", "give bob anshar:bulletproof_vest", "give bob anshar:bulletproof_vest");
        // Using slot 0 consumes its vest, so the slot then shows air.
        assertTrue(run("use bob 0").contains("bob used 0 minecraft:air"), "the vest is spent");
        assertTrue(run("use bob 1").contains("bob used 1 anshar:bulletproof_vest"), "already armoured, the second vest is kept");
        // The worn vest absorbs exactly one kill; the second kill goes through.
        assertTrue(run("kill dave bob").contains("the kill was refused"));
        assertTrue(run("kill dave bob").contains("killed"));
    }
}
