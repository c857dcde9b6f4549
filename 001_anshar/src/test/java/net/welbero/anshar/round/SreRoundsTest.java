package net.welbero.anshar.round;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * Rounds under sre, played from the console: the start and end hooks, the kill pipeline, independent and team wins
 * with the neutral lock and the dealers' credit, the custom winner of a Springtrap round, the round announcements
 * and the combat guards. alice is the local client, so her end sound tells whether she won.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SreRoundsTest {
    static final String[] PLAYERS = {"alice", "bob", "carol", "dave"};
    static final String WIN = "[client sound] play starrailexpress:ui.piano.win";
    static final String LOSE = "[client sound] play starrailexpress:ui.piano.lose";
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-round-sre").toString());
        game = Host.start("sre", "alice", "bob", "carol", "dave");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** Lets the last round finish, starts one and gives the four players these Anshar roles (alice's first). */
    static String round(String... roles) {
        run("tick 3", "start");
        for (String player : PLAYERS) run("anshar role clear " + player);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < roles.length; i++) out.append(run("anshar role assign " + PLAYERS[i] + " " + roles[i]));
        return out.toString();
    }

    @Test
    @Order(1)
    void theStartHooksResetTheLastRound() {
        round("scp_049", "ghoul", "magician", "savage");
        assertTrue(run("anshar debug sre").contains("SRE integration checks passed"));
        assertTrue(run("skill alice anshar:scp_049_action dave").contains("[to dave (actionbar)] You feel observed."));
        assertTrue(run("skill alice anshar:scp_049_action dave").contains("[to dave] SCP-049 cured you. You are shielded."));
        assertTrue(run("tick").contains(WIN));
        // dave's cure shield goes with the round: OnGameStarted resets every SCP-049 state (give changes no other state).
        run("tick 3", "start", "anshar give sukuna bob", "anshar give gojo dave");
        String kill = run("kill bob dave");
        assertTrue(kill.contains("bob -> dave: killed") && !kill.contains("shield"), kill);
        assertTrue(run("anshar debug status").contains("Game status: ACTIVE"));
        run("anshar role assign alice magician", "anshar role assign carol magician", "kill bob alice", "kill bob carol", "tick 3");
        assertTrue(run("anshar debug status").contains("Game status: INACTIVE"));
    }

    @Test
    @Order(2)
    void theKillPipelineVetoesAndCreditsKills() {
        round("subaru", "skeleton", "thunder_king", "magician");
        run("tick");
        assertTrue(run("kill carol alice").contains("[to alice (actionbar)] Return by Death."));
        assertTrue(run("kill carol bob").contains("carol -> bob: the kill was refused"));
        assertTrue(run("kill carol bob").contains("carol -> bob: killed"));
        // The second kill meets the Thunder King's goal: the after-death hook ends the round for him alone.
        String goal = run("kill carol dave", "tick");
        assertTrue(goal.contains("carol -> dave: killed") && goal.contains(LOSE), goal);
    }

    @Test
    @Order(3)
    void theNeutralLockHoldsTheEndAndDealersShareTheWin() {
        round("arms_dealer", "thunder_king", "ghoul", "magician");
        assertTrue(run("kill carol alice").contains("carol -> alice: the kill was refused"));
        run("kill carol dave", "tick 3");
        assertTrue(run("anshar debug status").contains("Game status: ACTIVE"));
        run("kill carol bob");
        assertTrue(run("tick").contains(WIN));
    }

    @Test
    @Order(4)
    void anIndependentRoleBlocksTheTeamWinOfACorrectAccusation() {
        round("subaru", "ghoul", "thunder_king", "savage");
        assertTrue(run("skill alice anshar:subaru_accuse carol").contains("carol is not a killer. Accusations left: 2"));
        assertTrue(run("skill alice anshar:subaru_accuse bob").contains("You exposed bob!"));
        run("tick 3");
        assertTrue(run("anshar debug status").contains("Game status: ACTIVE"));
        // With the Thunder King gone, RoundRulesService ends the round for the passengers, with Subaru's theme.
        run("kill dave carol");
        assertTrue(run("tick").contains("[client sound] play anshar:subaru_win_bgm"));
    }

    @Test
    @Order(5)
    void aSpringtrapWinsTheTimeoutAsCustomWinner() {
        String start = run("tick 3", "anshar springtrap_mode 1");
        assertTrue(start.contains("Starting Springtrap Mode."), start);
        assertTrue(run("anshar springtrap_mode").contains("A game is already running."));
        Matcher springtrap = Pattern.compile("\\[to (\\w+) \\(actionbar\\)] Attack a door to break it\\.").matcher(start);
        assertTrue(springtrap.find(), start);
        String name = springtrap.group(1);
        for (String player : PLAYERS) if (!player.equals(name)) run("anshar role clear " + player, "anshar role assign " + player + " magician");
        assertFalse(run("tick 1100").contains("has won"));
        // Time out with three passengers, no neutral and no killer left: a tie, which the Springtrap wins.
        String end = run("tick 120");
        assertTrue(end.contains("[to " + name + "] You won as Springtrap.") && end.contains(name + ", Springtrap, has won!"), end);
        assertTrue(end.contains(name.equals("alice") ? WIN : LOSE), end);
    }

    @Test
    @Order(6)
    void specialNeutralsAreAnnouncedOnceAndTheRoundEndClearsTheNotice() {
        String assigned = round("magician", "thunder_king", "scp_049", "ghoul") + run("tick");
        // One notice per special neutral (not the magician nor the ghoul), shown one after the other.
        assertTrue(assigned.split("payload s2c anshar:round_announcement to alice", -1).length == 3, assigned);
        assertTrue(run("tick 10", "hud").contains("Thunder King is among you."));
        String scp = run("tick 80", "hud");
        assertTrue(scp.contains("SCP-049 is among you.") && scp.contains("The plague is spreading."), scp);
        assertFalse(run("tick").contains("round_announcement"));
        String end = run("kill dave alice", "kill dave bob", "kill dave carol", "tick 3");
        assertTrue(end.contains("[payload s2c anshar:round_announcement to alice]"), end);
        assertFalse(run("hud").contains("Round Notice"));
    }

    @Test
    @Order(7)
    void theCombatGuardsStopBlowsOfDealersScpAndWonder() {
        round("arms_dealer", "scp_049", "wonder_of_u", "ghoul");
        assertTrue(run("attack dave alice").contains("health 20.0"));
        assertTrue(run("attack alice dave").contains("health 20.0"));
        assertTrue(run("attack bob dave").contains("health 20.0"));
        String wonder = run("attack carol dave");
        assertTrue(wonder.contains("health 20.0") && wonder.contains("[to carol (actionbar)]"), wonder);
        assertTrue(run("attack dave bob").contains("health 19.0"));
    }

    @Test
    @Order(8)
    @SuppressWarnings("unchecked")
    void aNeutralMajorityTakesTheTimeoutFromThePassengers() throws ReflectiveOperationException {
        // The last test's round ends: with every Anshar role cleared no killer is left.
        for (String player : PLAYERS) run("anshar role assign " + player + " shen_ying", "anshar role clear " + player);
        run("tick 5");
        // bob is drawn the Springtrap (a role forced for the next round); alice, a passenger, is outnumbered by two neutrals.
        ClassLoader loader = game.loader();
        Object id = loader.loadClass("net.minecraft.class_2960").getMethod("method_60655", String.class, String.class).invoke(null, "anshar", "springtrap");
        Object springtrap = loader.loadClass("io.wifi.starrailexpress.api.TMMRoles").getMethod("getRole", id.getClass()).invoke(null, id);
        ((Map<UUID, Object>) loader.loadClass("io.wifi.starrailexpress.game.GameUtils").getField("FORCED_ROLES").get(null))
                .put(UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes(StandardCharsets.UTF_8)), springtrap);
        assertTrue(run("anshar springtrap_mode 1").contains("[to bob (actionbar)] Attack a door to break it."));
        run("anshar role clear alice", "anshar role assign alice magician");
        for (String player : new String[]{"carol", "dave"}) run("anshar role clear " + player, "anshar role assign " + player + " arms_dealer");
        String end = run("tick 1220");
        assertTrue(end.contains(LOSE) && !end.contains("has won"), end);
    }
}
