/*
 * Each test builds a scene and presses alice's Gojo primary key through press. The answer "No
 * target in range." means the press passed every gate and reached the ability, while a missing
 * answer means a gate stopped it. Freezing, a gamble duel and death each block the key, then the
 * block is lifted to show the answer returns. An action lock refuses other skills but still lets a
 * Gojo's key reach Jujutsu.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gates SreNetworking puts on every ability payload (gambler, alive, not frozen, not action-locked) and on every
 * skill (OnRoleSkillUse), seen from the local client's Gojo key: with no one ahead it answers "No target in range."
 */
class SreAbilityGatesTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    private static String press() {
        return run("key key.anshar.jujutsu_primary");
    }

    @Test
    void frozenDuellingAndDeadPlayersAreRefused() {
        scene("alice", "gojo");
        // This places alice so that no one stands ahead of her, which makes the ungated answer "No
        // target in range."
        run("tp alice 0 0 -1 180 0");
        assertTrue(press().contains("No target in range."));
        run("anshar role assign bob regulus", "skill bob anshar:regulus_contract carol");
        assertTrue(run("skill bob anshar:regulus_stasis").contains("[to alice (actionbar)] You are frozen in time."));
        String frozen = press();
        // The client still sends the payload, but the frozen gate stops it before the target
        // check.
        assertTrue(frozen.contains("[payload c2s anshar:jujutsu_ability from alice]") && !frozen.contains("No target"), frozen);
        assertTrue(run("skill alice anshar:gojo_purple").contains("refused"));
        run("anshar role clear bob", "anshar role assign carol buckshot_gambler", "tp carol 0 0 -6 0 0");
        // The gamble puts alice in a duel with carol.
        assertTrue(run("skill carol anshar:gambler_skill_start_gamble alice").contains("The gamble begins"));
        assertFalse(press().contains("No target"), "alice is in a duel");
        // Once the gamble ends, the players are moved so that alice again has no target ahead.
        assertTrue(run("anshar gamble end", "tp alice 0 0 -3 180 0", "tp carol 0 0 2").contains("Gamble ended."));
        assertTrue(press().contains("No target in range."));
        run("kill dave alice");
        // A dead alice gets no answer from the ability.
        assertFalse(press().contains("No target"), "alice is dead");
    }

    @Test
    void actionLockedPlayersAreRefusedSaveForJujutsu() {
        scene("carol", "shen_ying");
        balance("carol", 300);
        run("anshar give sukuna bob", "skill bob anshar:sukuna_hachi");
        // bob's Hachi locks carol, so her skill is refused.
        assertTrue(skill("carol", "shen_ying_launch").contains("refused"), "carol is locked by Hachi");
        // After 25 ticks the lock no longer refuses her, given the 300 balance set above.
        assertTrue(run("tick 25", "skill carol anshar:shen_ying_launch").contains("You ride the wind."));
        run("anshar role assign alice gojo", "tp alice 0 0 -3 180 0", "anshar give sukuna dave", "tp dave 0 0 -5 0 0", "skill dave anshar:sukuna_hachi");
        // dave's Hachi locks alice as well, yet her key still reaches the Jujutsu handler, which
        // answers that her techniques are sealed.
        assertTrue(press().contains("Your techniques are sealed."), "a locked Gojo's key still reaches Jujutsu");
    }
}
