package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * Under sre: a Jujutsu key sends its payload through the codec to the mod's server handler, which uses the slot it
 * decoded; SCP-049's skill runs Scp049Investigation.handleAction, whose boolean decides whether the skill was used, and
 * the mark it sets on the SCP-049 component is still there after a tick.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SreRoundTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-sre-round").toString());
        game = Host.start("sre", "alice", "bob", "carol", "dave");
        String list = game.run("anshar role list");
        assertTrue(list.contains("Thunder King (anshar:thunder_king)"), list);
        game.run("start");
        // dave is the killer that keeps the round running, bob and carol plain civilians, whatever the draw gave.
        for (String line : new String[]{"anshar role assign dave bandit", "anshar role assign bob shen_ying", "anshar role clear bob",
                "anshar role assign carol shen_ying", "anshar role clear carol"}) game.run(line);
    }

    @Test
    @Order(1)
    void theJujutsuPrimaryKeyUsesGojosFirstSkill() {
        game.run("anshar role clear alice");
        game.run("anshar role assign alice gojo");
        String press = game.run("key key.anshar.jujutsu_primary");
        assertTrue(press.contains("[payload c2s anshar:jujutsu_ability from alice]"), press);
        // Slot 0 was used (its cooldown runs); slot 1 was not.
        assertTrue(game.run("skill alice anshar:gojo_blue").contains("skill anshar:gojo_blue: refused"));
        assertTrue(game.run("skill alice anshar:gojo_purple").contains("skill anshar:gojo_purple: used"));
    }

    @Test
    @Order(2)
    void aFailedScp049ActionLeavesTheSkillReadyAndAMarkStays() throws Exception {
        game.run("anshar role clear alice");
        game.run("anshar role assign alice scp_049");
        String self = game.run("skill alice anshar:scp_049_action alice");
        assertTrue(self.contains("[to alice (actionbar)] Invalid target.") && self.contains("refused"), self);
        String carol = game.run("skill alice anshar:scp_049_action carol");
        assertTrue(carol.contains("[to carol (actionbar)] You feel observed.") && carol.contains("skill anshar:scp_049_action: used"), carol);
        assertFalse(game.run("tick").contains("[error]"));

        ClassLoader loader = game.loader();
        Object alice = loader.loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        Object server = alice.getClass().getMethod("method_5682").invoke(alice);
        Object players = server.getClass().getMethod("method_3760").invoke(server);
        Object carolPlayer = players.getClass().getMethod("method_14566", String.class).invoke(players, "carol");
        Object key = loader.loadClass("net.welbero.anshar.component.Scp049Component").getField("KEY").get(null);
        Object scp049 = key.getClass().getMethod("get", Object.class).invoke(key, alice);
        assertTrue((Boolean) scp049.getClass().getMethod("isMarked", UUID.class).invoke(scp049, carolPlayer.getClass().getMethod("method_5667").invoke(carolPlayer)));
    }
}
