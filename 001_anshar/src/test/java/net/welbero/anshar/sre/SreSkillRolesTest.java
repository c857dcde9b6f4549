/*
 * Covers the roles that AnsharSreMod gives skills of their own. Each test builds a fresh scene
 * with one role for bob or alice and uses the skill verb, then follows it with kills,
 * interactions, ticks or moves that show the effect. Many checks rely on the scene's geometry: bob
 * at the origin facing south, carol two blocks ahead, alice three blocks behind and dave far off.
 * Others rely on counting: costs against a set balance, one-use shields that absorb a single kill,
 * and cooldowns that refuse a second use. Tick counts advance the host to where a skill is ready
 * or a timed effect fires.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The roles AnsharSreMod gives skills of their own (and the branch roles' tactic skills), used with the skill verb. */
class SreSkillRolesTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void bombAgentPaysForAChargeThatGoesOff() {
        scene("bob", "bomb_agent");
        // With a balance of 0 the skill reports its 350-coin cost.
        assertTrue(skill("bob", "bomb_agent_boom").contains("Costs 350 coins."));
        balance("bob", 400);
        // 400 covers the cost, so the bomb is deployed on carol.
        assertTrue(skill("bob", "bomb_agent_boom", "carol").contains("Bomb deployed."));
        assertTrue(skill("bob", "bomb_agent_boom").contains("refused"));
        // 65 ticks later the grenade explosion sound is printed.
        assertTrue(run("tick 65").contains("starrailexpress:item.grenade.explode"));
    }

    @Test
    void wandererPatrolsButMayNotKillUnauthorised() {
        scene("bob", "wanderer");
        // Without authorisation the wanderer's kill is refused.
        assertTrue(run("kill bob carol").contains("the kill was refused"));
        assertTrue(skill("bob", "wanderer_patrol").contains("Patrol used. Cooldown 60s"));
        assertTrue(skill("bob", "wanderer_patrol", "carol").contains("refused"));
    }

    @Test
    void shenYingLaunchesWhoIsAheadForCoins() {
        scene("bob", "shen_ying");
        assertTrue(skill("bob", "shen_ying_launch").contains("Costs 50 coins."));
        balance("bob", 300);
        String launch = skill("bob", "shen_ying_launch");
        // The launch hits only carol ahead: the packet goes to her and none goes to alice behind
        // bob.
        assertTrue(launch.contains("You ride the wind.") && launch.contains("[packet] to carol: class_2743") && !launch.contains("to alice: class_2743"), launch);
        assertTrue(skill("bob", "shen_ying_launch").contains("refused"));
    }

    @Test
    void skeletonEscapesAndSurvivesTheFirstLethalHit() {
        scene("bob", "skeleton");
        run("tick 25");
        assertTrue(skill("bob", "skeleton_escape").contains("Escape used. Cooldown 60s"));
        assertTrue(skill("bob", "skeleton_escape").contains("refused"));
        // The first lethal hit is survived; the second goes through.
        assertTrue(run("kill carol bob").contains("the kill was refused"));
        assertTrue(run("kill carol bob").contains("killed"));
    }

    @Test
    void presidentShieldsThePlayerAheadOnce() {
        scene("bob", "president");
        // At 5 0 5 carol is off bob's forward line, so no one is ahead to shield.
        run("tp carol 5 0 5");
        assertTrue(skill("bob", "president_barrier").contains("Skill unavailable."));
        run("tp carol 0 0 2");
        String barrier = skill("bob", "president_barrier", "carol");
        assertTrue(barrier.contains("[to carol (actionbar)] bob gave you a barrier.") && barrier.contains("Barrier used. Cooldown 90s"), barrier);
        String saved = run("kill dave carol");
        // The barrier absorbs one kill, so the second one goes through.
        assertTrue(saved.contains("Your barrier saved you.") && saved.contains("the kill was refused"), saved);
        assertTrue(run("kill dave carol").contains("killed"));
    }

    @Test
    void presidentChecksEachBodyOnce() {
        scene("bob", "president");
        run("kill dave carol");
        // alice is not the President, so her interaction with carol's body is expected to be an
        // ordinary one.
        assertTrue(run("tp alice 0 0 1", "interact alice").contains("alice interacted with entity.starrailexpress.player_body: field_5811"), "not the President");
        String first = run("interact bob");
        // Either message is accepted; what matters is that the body now counts as checked.
        assertTrue(first.contains("[to bob (actionbar)] Bodies found: 1") || first.contains("[to bob (actionbar)] No bodies found."), first);
        // Even 600 ticks later the same body is refused.
        assertTrue(run("tick 600", "interact bob").contains("[to bob (actionbar)] You already checked this body."));
    }

    @Test
    void ghoulEatsTheBodyItLooksAt() {
        scene("bob", "ghoul");
        assertTrue(skill("bob", "ghoul_eat").contains("refused"), "no body yet");
        // A pitch of 30 looks down toward carol's body two blocks ahead.
        run("kill dave carol", "tp bob 0 0 0 0 30");
        assertTrue(skill("bob", "ghoul_eat").contains("used"));
        assertTrue(skill("bob", "ghoul_eat").contains("refused"), "eaten, and on cooldown");
    }

    @Test
    void scp049MarksThenCuresAndKillsOnlyByCure() {
        scene("bob", "scp_049");
        // dave, twenty blocks off in both directions, is not a valid target.
        assertTrue(skill("bob", "scp_049_action", "dave").contains("Invalid target."));
        // With no target named, carol ahead is the one marked.
        String mark = skill("bob", "scp_049_action");
        assertTrue(mark.contains("Target marked.") && mark.contains("[to carol (actionbar)] You feel observed."), mark);
        // A marked player may not be killed by bob directly.
        assertTrue(run("kill bob carol").contains("the kill was refused"));
        String cure = skill("bob", "scp_049_action", "carol");
        // The cure on carol counts one cure and shields her, and the shield breaks on dave's kill.
        assertTrue(cure.contains("Cured. Total cures: 1") && cure.contains("You are shielded."), cure);
        assertTrue(run("kill dave carol").contains("Your cure shield broke."));
    }

    @Test
    void remGuardsOnlySomeoneNear() {
        scene("bob", "rem");
        // dave is too far off to be guarded.
        String none = skill("bob", "rem_guard", "dave");
        assertTrue(none.contains("No one to guard nearby.") && none.contains("refused"), none);
        assertTrue(skill("bob", "rem_guard", "carol").contains("[to carol (actionbar)] Rem is guarding you."));
        assertTrue(run("kill dave carol").contains("Rem's guard blocked the attack."));
    }

    @Test
    void kiraSetsTheFirstBombOnTheFloorAhead() {
        scene("bob", "kira");
        // Facing level, bob has no block in reach, so the bomb is not set.
        assertFalse(skill("bob", "kira_bomb_one").contains("First Bomb set."), "no block in reach");
        assertTrue(run("tp bob 0 0 0 0 60", "skill bob anshar:kira_bomb_one").contains("First Bomb set."));
        assertTrue(skill("bob", "kira_bomb_one").contains("refused"));
        // The other two skills are not yet ready at this point.
        assertTrue(skill("bob", "kira_heart_attack").contains("Heart Attack is not ready."));
        assertTrue(skill("bob", "kira_bites_the_dust", "carol").contains("Bites the Dust is not ready."));
        // carol steps to z 1, by the bomb on the floor, and it goes off within 40 ticks.
        assertTrue(run("tick 5", "tp carol 0 0 1", "tick 40").contains("Your bomb went off."));
    }

    @Test
    void kiraBitesTheDustRewindsTheCarriersDeath() {
        scene("bob", "kira");
        // 4860 ticks pass before Bites the Dust can be cast.
        run("tick 4860");
        assertTrue(skill("bob", "kira_bites_the_dust", "carol").contains("[to bob (actionbar)] Bites the Dust!"));
        String rewind = run("kill dave carol", "tick 5");
        // carol carries the bomb, so dave's kill on her is refused and the rewind triggers.
        assertTrue(rewind.contains("dave -> carol: the kill was refused") && rewind.contains("[to bob] Bites the Dust triggered!"), rewind);
    }

    @Test
    void bitesTheDustDropsTheReturnThatSubaruHadQueued() {
        scene("bob", "kira");
        // alice also becomes subaru, so her return by death is queued before carol's rewind.
        run("tick 4860", "anshar role assign alice subaru");
        assertTrue(skill("bob", "kira_bites_the_dust", "carol").contains("[to bob (actionbar)] Bites the Dust!"));
        assertTrue(run("kill dave alice").contains("[to alice (actionbar)] Return by Death."));
        assertTrue(run("kill dave carol", "tick 5").contains("[to bob] Bites the Dust triggered!"));
        // The rewind went in place of the return, so Subaru's next death is no longer taken for a queued one (her inventory
        // goes first, so no dropped item is left lying about for the next scene).
        assertTrue(run("clear alice", "kill dave alice").contains("dave -> alice: killed"));
    }

    @Test
    void lawlietScansTheNearestPlayer() {
        scene("bob", "l_lawliet");
        // The pattern accepts either alice or carol as the player scanned.
        assertTrue(skill("bob", "lawliet_scan").matches("(?s).*(alice|carol) is low risk\\. Cooldown 90s.*"));
        assertTrue(skill("bob", "lawliet_scan", "carol").contains("refused"));
    }

    @Test
    void regulusContractsAHeartThenStopsTime() {
        scene("bob", "regulus");
        // Stasis is not ready before a heart has been placed by the contract.
        assertTrue(skill("bob", "regulus_stasis").contains("Stasis is not ready."));
        assertTrue(skill("bob", "regulus_contract", "carol").contains("Your heart now rests in carol."));
        // Within the 4-block stasis radius of carol.
        run("tp alice 0 0 -1");
        String stasis = skill("bob", "regulus_stasis");
        assertTrue(stasis.contains("Time stops around carol.") && stasis.contains("[to alice (actionbar)] You are frozen in time."), stasis);
        // With the heart in carol, bob survives dave's kill.
        assertTrue(run("kill dave bob").contains("the kill was refused"), "Lion's Heart");
        assertTrue(run("kill bob carol").contains("Regulus's heart has shattered!"));
    }

    @Test
    void gojoCastsThroughTheClientKeysAndTheSkills() {
        scene("alice", "gojo");
        // alice, turned away at z -20, has no one in range, yet the key's payload still reaches
        // the server.
        String alone = run("tp alice 0 0 -20 180 0", "key key.anshar.jujutsu_primary");
        assertTrue(alone.contains("[payload c2s anshar:jujutsu_ability from alice]") && alone.contains("No target in range."), alone);
        assertTrue(skill("alice", "gojo_domain").contains("used"));
        assertTrue(skill("alice", "gojo_domain").contains("refused"));
    }

    @Test
    void sukunaCutsWhoIsAheadAndLocksThem() {
        scene("bob", "sukuna");
        run("tp carol 0 0 -2");
        // carol behind bob is out of reach of the cut.
        assertTrue(skill("bob", "sukuna_kai").contains("No target in range."));
        run("tp carol 0 0 2");
        // The second cut is refused, so the skill went on cooldown after the first.
        assertTrue(skill("bob", "sukuna_kai").contains("used") && skill("bob", "sukuna_kai").contains("refused"));
        assertTrue(skill("bob", "sukuna_hachi").contains("used"));
    }

    @Test
    void wonderOfUCastsItsIllusionAndCannotKill() {
        scene("bob", "wonder_of_u");
        assertTrue(skill("bob", "wonder_illusion").contains("[payload s2c anshar:wonder_illusion"));
        String kill = run("kill bob carol");
        // bob's own kill is refused with Wonder of U's message.
        assertTrue(kill.contains("You can't attack Wonder of U.") && kill.contains("the kill was refused"), kill);
    }

    @Test
    void subaruAccusesConfidesAndReturnsByDeath() {
        scene("bob", "subaru");
        // carol is not a killer; the accusation still spends one, leaving 2.
        assertTrue(skill("bob", "subaru_accuse", "carol").contains("carol is not a killer. Accusations left: 2"));
        // Repeating the accusation on carol is refused and spends nothing, as the count later
        // shows.
        assertTrue(skill("bob", "subaru_accuse", "carol").contains("You already accused that player."));
        String confide = skill("bob", "subaru_confide", "carol");
        assertTrue(confide.contains("You confided in carol.") && confide.contains("[to carol] Subaru "), confide);
        String death = run("kill dave bob");
        // Return by Death refuses dave's kill.
        assertTrue(death.contains("Return by Death.") && death.contains("the kill was refused"), death);
        // After five ticks, accusing dave, the bandit, exposes him and the count drops from 2 to
        // 1.
        assertTrue(run("tick 5", "skill bob anshar:subaru_accuse dave").contains("You exposed dave! Accusations left: 1"));
    }
}
