/*
 * Starts a plain sre game and checks in one pass that the mod's roles and skills are registered,
 * that a round gives all four players a role, and that a skill runs only for its own role.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sre stand-in host: its start registers the mod's roles and skills, start hands out roles, skill runs one. */
class SreStandinHostTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void registersTheRolesAndSkillsHandsOutRolesAndRunsASkill() {
        assertTrue(run("anshar debug sre").contains("SRE integration checks passed: role caps, native skills, Rem cooldown, C2S receivers"));
        assertTrue(run("anshar role list").contains("Jack-O-Bonnie (anshar:jack_o_bonnie), Julius (anshar:julius)"));
        assertTrue(run("start").contains("[game] round started"));
        // Buy index 99 makes each player's output show an SRERole record, which proves the start
        // gave every player a role.
        for (String name : new String[]{"alice", "bob", "carol", "dave"}) assertTrue(run("buy " + name + " 99").contains("(SRERole["), name + " has a role");
        // Assigning shen_ying and then clearing it leaves alice and carol without a drawn role;
        // bob faces yaw 0, which is +z, toward carol at z=2.
        run("anshar role assign dave bandit", "anshar role assign alice shen_ying", "anshar role clear alice",
                "anshar role assign carol shen_ying", "anshar role clear carol", "anshar role assign bob l_lawliet", "tp bob 0 0 0 0 0", "tp carol 0 0 2");
        assertTrue(run("skill bob anshar:lawliet_scan").contains("skill anshar:lawliet_scan: used"));
        assertTrue(run("skill bob anshar:gojo_blue").contains("refused"), "a skill of another role");
        // Twenty ticks pass after all this without any error line.
        assertFalse(run("tick 20").contains("[error]"));
    }
}
