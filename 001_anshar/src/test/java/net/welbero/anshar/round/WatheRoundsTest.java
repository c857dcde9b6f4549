package net.welbero.anshar.round;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * Rounds under wathe (with ProjectJJK loaded): the role pool the mixins shape at the start, kills the mod vetoes, the
 * round reset and finalize, the mod's own win on the end screen, and the Gojo/Sukuna fated showdown to its finale.
 * The role config leaves only Subaru, L and Skeleton in the mod's pool; the showdown runs in ProjectJJK's fair mode
 * (the default) and always drops its disc.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheRoundsTest {
    static final String[] PLAYERS = {"alice", "bob", "carol", "dave"};
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("anshar-round-wathe");
        Path config = Files.createDirectories(run.resolve("config"));
        // Every role weight of AnsharRoleConfig.ROLE_IDS is 0 but those three.
        StringBuilder weights = new StringBuilder("{\"subaru\": 3, \"l_lawliet\": 3, \"skeleton\": 3");
        for (String id : ("thunder_king bomb_agent magician scp_049 ghoul serial_killer wanderer priestess schemer scavenger the_entity "
                + "arms_dealer shen_ying president savage wonder_of_u rem kira regulus gojo sukuna tattletail_caretaker buckshot_gambler "
                + "jack_o_bonnie bandit subaru_sloth subaru_greed subaru_pride subaru_wrath subaru_gluttony subaru_lust emilia beatrice "
                + "ram otto julius reinhard roswaal felix echidna").split(" "))
            weights.append(", \"").append(id).append("\": 0");
        Files.writeString(config.resolve("anshar-roles.json"), weights.append('}'));
        Files.writeString(config.resolve("anshar.json"),
                "{\"items\": {\"fated_showdown_disc_drop_chance\": 1.0}}");
        System.setProperty("standin.run", run.toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave", "+projectjjk", "+satin");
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

    /** The role ids the round holds (the host prints no roles), sorted. */
    static List<String> roles() throws Exception {
        ClassLoader loader = game.loader();
        Object alice = loader.loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        Object world = alice.getClass().getMethod("method_37908").invoke(alice);
        Object key = loader.loadClass("dev.doctor4t.wathe.cca.GameWorldComponent").getField("KEY").get(null);
        Object gameWorld = key.getClass().getMethod("get", Object.class).invoke(key, world);
        List<String> ids = new ArrayList<>();
        for (Object role : ((Map<?, ?>) gameWorld.getClass().getMethod("getRoles").invoke(gameWorld)).values())
            ids.add(role.getClass().getMethod("identifier").invoke(role).toString());
        Collections.sort(ids);
        return ids;
    }

    @Test
    @Order(1)
    void theStartShapesTheRolePool() throws Exception {
        assertTrue(run("start").contains("[game] round started"));
        List<String> roles = roles();
        // A lone Subaru gets her Rem (the bond); L and Skeleton leave a 4-player pool, so the killer is wathe's own.
        assertEquals(1, Collections.frequency(roles, "anshar:subaru"), roles.toString());
        assertEquals(1, Collections.frequency(roles, "anshar:rem"), roles.toString());
        assertTrue(roles.contains("wathe:killer"), roles.toString());
        assertFalse(roles.contains("anshar:l_lawliet") || roles.contains("anshar:skeleton"), roles.toString());
    }

    @Test
    @Order(2)
    void theKillerRulesAndTheDeathVetoChainStopKills() {
        round("scp_049", "subaru", "skeleton", "ghoul");
        String scp = run("kill alice dave");
        assertTrue(scp.contains("[to alice (actionbar)] SCP-049 can only cure.") && scp.contains("alice -> dave: the kill was refused"), scp);
        String subaru = run("kill dave bob");
        assertTrue(subaru.contains("[to bob (actionbar)] Return by Death.") && subaru.contains("dave -> bob: the kill was refused"), subaru);
        assertTrue(run("kill dave carol").contains("dave -> carol: the kill was refused"));
        assertTrue(run("kill dave carol").contains("dave -> carol: killed"));
        // The last killer falls: the passengers win, and a Subaru among them brings her theme.
        run("kill bob dave");
        assertTrue(run("tick").contains("[client sound] play anshar:subaru_win_bgm"));
    }

    @Test
    @Order(3)
    void aStartClearsTheLastRoundAndTheEndFinalizesIt() {
        run("tick 3");
        assertTrue(run("hud").contains("announcement.win.passengers"));
        round("gojo", "sukuna", "magician", "savage");
        assertFalse(run("hud").contains("announcement.win"));
        run("kill bob carol", "kill bob dave");
        assertTrue(run("tick 2").contains("[to alice] The fated showdown begins!"));
        // A start while the round runs changes nothing: the showdown is not reset to begin again.
        run("start");
        assertFalse(run("tick 2").contains("The fated showdown begins!"));
        run("kill bob alice", "tick");
        assertTrue(run("anshar test showdown status").contains("active=false"));
        assertTrue(run("tick 2", "anshar role assign alice gojo").contains("No game is running."));
    }

    @Test
    @Order(4)
    void theModsOwnWinsShowOnTheEndScreen() {
        // A team win: the passengers win, but a dead Rem shares no win.
        round("rem", "ghoul", "magician", "savage");
        run("kill bob alice", "kill carol bob", "tick");
        String team = run("hud");
        assertTrue(team.contains("game.lose") && team.contains("announcement.win.passengers"), team);

        round("scp_049", "magician", "ghoul", "savage");
        assertTrue(run("key key.noellesroles.ability").contains("Target marked."));
        assertTrue(run("tick", "key key.noellesroles.ability").contains("SCP-049 cured you. You are shielded."));
        run("tick");
        String scp = run("hud");
        assertTrue(scp.contains("game.win") && scp.contains("SCP-049 Wins") && scp.contains("SCP-049 stopped the plague."), scp);
    }

    @Test
    @Order(5)
    void theFatedShowdownLinksProjectJjkAndSettlesItsFinale() {
        round("gojo", "sukuna", "magician", "savage");
        run("kill bob carol", "kill bob dave");
        String begin = run("tick 42");
        assertTrue(begin.contains("[to bob] The fated showdown begins!") && begin.contains("[payload s2c anshar:fated_showdown to alice]"), begin);
        assertTrue(begin.contains("[to alice (actionbar)] The jujutsu link is active!"), begin);
        // The mistake: only a participant can leave the showdown.
        assertTrue(run("anshar test showdown disconnect carol").contains("Disconnect interruption: false"));
        // wathe lets no bare-hand punch at a player land (the mod's AllowPlayerPunching listener allows none): bob strikes with a crowbar.
        run("clear bob", "give bob wathe:crowbar");
        for (int hit = 0; hit < 19; hit++) run("attack bob alice");
        // The lethal hit between linked participants becomes the finale: the link ends, alice falls 20 ticks later.
        String lethal = run("attack bob alice");
        assertTrue(lethal.contains("The jujutsu link has ended.") && lethal.contains("health 20.0"), lethal);
        assertTrue(run("anshar test showdown status").contains("phase=finale"));
        String finale = run("tick 20");
        assertTrue(finale.contains("[to bob] You won the showdown and earned a music disc."), finale);
        assertTrue(run("tick").contains("[client sound] play wathe:ui.piano.lose"));

        round("gojo", "sukuna", "magician", "savage");
        run("kill bob carol", "kill bob dave", "tick 2");
        String left = run("anshar test showdown disconnect alice");
        assertTrue(left.contains("Disconnect interruption: true") && left.contains("[payload s2c anshar:fated_showdown to alice]"), left);
        assertTrue(run("anshar test showdown status").contains("active=false"));
    }
}
