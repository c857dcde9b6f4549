/*
 * Drives the identity roles, the scavenger and the Subaru IF family through SreScene. Each test
 * builds a fresh scene for one role and asserts on the console text the host prints. Several
 * checks depend on the scene's layout: carol stands two blocks ahead of bob, alice three blocks
 * behind him, and dave is the bandit far off. Tick counts are chosen to pass a roster read or a
 * cooldown before a second use.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The identity roles (IdentityService), the scavenger and the Subaru IF family (SubaruIfService) on their tactic skills. */
class SreFamiliesTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void priestessGuessesRolesOnHerScreen() {
        scene("alice", "priestess");
        // Right after assignment the skill is refused; the next run waits 25 ticks before using
        // it, and the screen payload is then sent to alice.
        assertTrue(skill("alice", "priestess_action").contains("refused"), "the roster is read after a second");
        assertTrue(run("tick 25", "skill alice anshar:priestess_action", "tick").contains("[payload s2c anshar:identity_screen to alice]"));
        // The clicks guess bob as the Bandit, but the scene made dave the bandit, so the guess is
        // wrong and leaves no mistakes.
        String wrong = run("click bob", "click Bandit", "click Submit");
        assertTrue(wrong.contains("[payload c2s anshar:priestess from alice]") && wrong.contains("Wrong. Mistakes left: 0"), wrong);
        // After 401 ticks the skill can be used again, and guessing dave as Bandit matches the
        // scene's assignment.
        assertTrue(run("tick 401", "skill alice anshar:priestess_action", "tick", "click dave", "click Bandit", "click Submit").contains("Correct!"));
    }

    @Test
    void scavengerIsRefusedItsSkill() {
        scene("bob", "scavenger");
        assertTrue(skill("bob", "scavenger_action").contains("Rats can't use skills."));
        // Even after the 25-tick wait and with carol named as target, the scavenger gets the same
        // refusal.
        assertTrue(run("tick 25", "skill bob anshar:scavenger_action carol").contains("Rats can't use skills."));
    }

    @Test
    void theEntityRaisesTheCrossAndEmergesWhenStruck() {
        scene("bob", "the_entity");
        assertTrue(skill("bob", "the_entity_action").contains("refused"), "the cross comes with the roster");
        assertTrue(run("tick 25", "skill bob anshar:the_entity_action").contains("used"));
        assertTrue(skill("bob", "the_entity_action").contains("refused"), "the cross cooldown");
        // dave, the bandit, striking the Entity is expected to make it emerge and to have his kill
        // refused.
        String struck = run("kill dave bob");
        assertTrue(struck.contains("The Entity emerged early!") && struck.contains("the kill was refused"), struck);
    }

    @Test
    void slothInvitesAPartnerAndReturnsOnce() {
        scene("bob", "subaru_sloth");
        assertTrue(skill("bob", "subaru_sloth_action").contains("[to carol] bob invites you to be partners."));
        // carol answers the invitation the sloth skill has just sent by running /ansharif accept
        // herself.
        assertTrue(run("as carol /ansharif accept").contains("[to bob] You are now partners with carol."));
        // Once the partnership stands, dave's kill on bob reports one return left.
        assertTrue(run("kill dave bob").contains("Return by Death. Returns left: 1"));
    }

    @Test
    void lustInvitesAndIsAccepted() {
        scene("bob", "subaru_lust");
        // bob faces south toward positive z, so carol at z -2 is behind him and no one is ahead.
        run("tp carol 0 0 -2");
        assertTrue(skill("bob", "subaru_lust_action").contains("refused"), "no one ahead");
        // Back at z 2, carol is ahead of bob again.
        run("tp carol 0 0 2");
        assertTrue(skill("bob", "subaru_lust_action").contains("Invite sent."));
        assertTrue(run("as carol /ansharif accept").contains("[to carol] You are now partners with bob."));
    }

    @Test
    void greedDrawsItsRoutes() {
        scene("bob", "subaru_greed");
        assertTrue(skill("bob", "subaru_greed_action").contains("used"));
        assertTrue(skill("bob", "subaru_greed_action").contains("refused"));
    }

    @Test
    void prideStrikesTheFloorInReach() {
        scene("bob", "subaru_pride");
        assertTrue(skill("bob", "subaru_pride_action").contains("refused"), "no block in reach");
        // A pitch of 60 turns bob's view down at the floor near him, bringing a block into reach.
        assertTrue(run("tp bob 0 0 0 0 60", "skill bob anshar:subaru_pride_action").contains("used"));
    }

    @Test
    void wrathOpensItsZone() {
        scene("bob", "subaru_wrath");
        assertTrue(skill("bob", "subaru_wrath_action").contains("used"));
        assertTrue(skill("bob", "subaru_wrath_action").contains("refused"));
    }

    @Test
    void gluttonyReadsABodyInReach() {
        scene("bob", "subaru_gluttony");
        assertTrue(skill("bob", "subaru_gluttony_action").contains("refused"), "no body");
        // carol's death leaves a body two blocks in front of bob for the skill to read.
        assertTrue(run("kill dave carol", "skill bob anshar:subaru_gluttony_action").contains("used"));
    }
}
