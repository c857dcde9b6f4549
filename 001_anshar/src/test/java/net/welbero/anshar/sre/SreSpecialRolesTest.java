/*
 * Plays the buckshot gambler, Springtrap and the caretaker through console commands on one
 * four-player sre game, started once for the whole class. Each test sets up players with the
 * inherited scene, run, skill and newRound helpers, then asserts on the text the host prints back.
 * The config written before the start gives the gambler one live shell and one needed win, so
 * every shot and every duel has a single outcome. The tests share that game and have no fixed
 * order, so some of them reset cooldowns or end a duel before relying on them.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The buckshot gambler (enabled by default), Springtrap (only in its own mode) and the caretaker without waygetter. */
class SreSpecialRolesTest extends SreScene {
    /**
     * The config has to exist before Host.start, because the run directory is only handed over
     * through the standin.run property read at start.
     */
    @BeforeAll
    static void start() throws IOException {
        // Every shell live and one win to reach, in the run's config file: each gambler shot has one outcome.
        Path run = Files.createTempDirectory("anshar-sre-roles");
        // Files.writeString does not create parent directories, so config/ is made first.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/anshar.json"),
                "{\"buckshot_gambler\": {\"base_shell_live\": 1, \"base_shell_empty\": 0, \"base_shell_special\": 0, \"need_win_round\": 1}}");
        System.setProperty("standin.run", run.toString());
        // game is the static session that the inherited helpers send every command to.
        game = Host.start("sre", "alice", "bob", "carol", "dave");
    }

    @Test
    void gamblerDuelsThePlayerAheadWhoCannotBeKilledMeanwhile() {
        // With bob and carol 20 blocks off, no one counts as ahead, so the skill is refused.
        scene("alice", "buckshot_gambler");
        run("tp bob 20 0 0", "tp carol 20 0 2");
        assertTrue(skill("alice", "gambler_skill_start_gamble").contains("refused"), "no one ahead");
        // Once bob stands at the origin the same skill starts a duel with him.
        run("tp bob 0 0 0", "tp carol 0 0 2");
        String duel = skill("alice", "gambler_skill_start_gamble");
        assertTrue(duel.contains("[to bob] The gamble begins: 3 faults each.") && duel.contains(": used"), duel);
        // A second start, even with carol named as the target, is refused while bob's duel runs.
        assertTrue(skill("alice", "gambler_skill_start_gamble", "carol").contains("refused"), "one duel at a time");
        // Bob is protected from dave only while the duel lasts; after "anshar gamble end" the same
        // kill goes through.
        assertTrue(run("kill dave bob").contains("the kill was refused"));
        assertTrue(run("anshar gamble end").contains("Gamble ended."));
        assertTrue(run("kill dave bob").contains("killed"));
    }

    @Test
    void gamblerShootsWithTheUseKeyAtItsOwnHeadWhileSneakingAndWinsByTheLastShot() {
        scene("alice", "buckshot_gambler");
        // The cooldown is reset first because the other gambler test may already have spent it in
        // this shared game.
        run("anshar gamble cooldown reset alice", "as alice anshar gamble start bob", "tick 10", "sneak alice");
        // Sneaking aims the use key at alice herself; with the only shell live she loses a fault,
        // 3 down to 2.
        String self = run("key key.use");
        assertTrue(self.contains("[payload c2s anshar:gambler_shoot from alice]") && self.contains("[to alice (actionbar)] You shot yourself! Faults left: 2"), self);
        // After her own shot the turn is no longer hers, so the next press is refused.
        assertTrue(run("sneak alice off", "tick 10", "key key.use").contains("It's not your turn."));
        // In a fresh duel with bob set to 1 fault, one live shot ends it, and need_win_round 1
        // makes that single win end the round.
        run("anshar gamble end", "anshar gamble cooldown reset alice", "as alice anshar gamble start bob", "anshar gamble fault set bob 1", "tick 10");
        String last = run("key key.use");
        assertTrue(last.contains("[death] bob") && last.contains("[to alice] Gamble wins: 1/1") && last.contains("[to carol] The Gambler Wins"), last);
    }

    @Test
    void springtrapWorksOnlyInItsModeAndTogglesItsModeFromTheClient() {
        // Outside its mode the role is refused with a reason.
        assertTrue(scene("bob", "springtrap").contains("Springtrap needs the Springtrap mode."));
        assertTrue(newRound("anshar springtrap_mode").contains("Springtrap has started the hunt!"));
        run("anshar give springtrap alice");
        // The client key sends the springtrap_ability payload and the actionbar reports the new
        // mode.
        String mode = run("key key.anshar.springtrap_mode");
        assertTrue(mode.contains("[payload c2s anshar:springtrap_ability from alice]") && mode.contains("[to alice (actionbar)] Mode: "), mode);
        assertTrue(skill("alice", "springtrap_ability").contains("used"));
        // Buying entry 0 lists the shop with its prices but is refused here.
        String shop = run("buy alice 0");
        assertTrue(shop.contains("0 Springtrap's Strike 300, 1 Throwing Axe 200") && shop.contains("refused"), shop);
    }

    @Test
    void springtrapsBatKillsThePlayerInItsCrosshairWithinFourBlocks() {
        // The mode makes a random player Springtrap: the one told to break doors.
        Matcher hunter = Pattern.compile("\\[to (\\w+) \\(actionbar\\)] Attack a door to break it\\.").matcher(newRound("anshar springtrap_mode"));
        // find() must succeed before group(1) can name the hunter.
        assertTrue(hunter.find());
        List<String> others = new ArrayList<>(List.of("alice", "bob", "carol", "dave"));
        others.remove(hunter.group(1));
        // The others' drawn roles go: a drawn arms dealer can't be killed.
        others.forEach(name -> run("anshar role clear " + name));
        // Yaw -90 faces +x: the first other player stands ahead at 5 blocks, the second 5 blocks
        // to the side, the third far off; clear leaves the bat as the hunter's only item.
        run("tp " + hunter.group(1) + " 0 0 0 -90 0", "tp " + others.get(0) + " 5 0 0", "tp " + others.get(1) + " 0 0 5",
                "tp " + others.get(2) + " 40 0 40", "clear " + hunter.group(1), "give " + hunter.group(1) + " starrailexpress:bat");
        assertFalse(run("use " + hunter.group(1)).contains("[death]"), "ahead but 5 blocks away, and one beside");
        // Moving that player to x=3 brings them within four blocks, and the same swing kills.
        assertTrue(run("tp " + others.get(0) + " 3 0 0", "use " + hunter.group(1)).contains("[death] " + others.get(0)));
    }

    @Test
    void caretakerIsUnknownWithoutWaygetter() {
        // Without the waygetter mod the role name is unknown, and its skill is refused;
        // WatheCaretakerTest loads that mod.
        assertTrue(scene("bob", "tattletail_caretaker").contains("Unknown role."));
        assertTrue(skill("bob", "caretaker_calm").contains("refused"));
    }
}
