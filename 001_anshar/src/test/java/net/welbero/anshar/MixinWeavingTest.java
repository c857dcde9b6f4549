package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * The launcher weaves the mixins AnsharMixinPlugin selects; a woven mixin changes a host flow's result. Under wathe:
 * killerConfirmMixin refuses a serial killer's kill of a player who is not the target, and EndComponentMixin gives
 * the round-end component the WelberoWin status a custom win sets. (The sre host is {@link MixinWeavingSreTest}.)
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MixinWeavingTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-mixin-wathe").toString());
        game = Host.start("wathe", "alice", "bob", "carol");
    }

    @Test
    @Order(1)
    void killerConfirmMixinRefusesAKillTheModForbids() throws Exception {
        assertTrue(game.startLog().contains("[mixin] apply net.welbero.anshar.mixin.killerConfirmMixin -> dev.doctor4t.wathe.game.GameFunctions"), game.startLog());
        // harpymodloader's forced roles keep the round the same each run: carol is the killer.
        ClassLoader loader = game.loader();
        @SuppressWarnings("unchecked") java.util.Map<java.util.UUID, Object> forced = (java.util.Map<java.util.UUID, Object>)
                loader.loadClass("org.agmas.harpymodloader.Harpymodloader").getField("FORCED_MODDED_ROLE_FLIP").get(null);
        Class<?> roles = loader.loadClass("dev.doctor4t.wathe.api.WatheRoles");
        for (String name : new String[] {"alice", "bob", "carol"}) {
            java.util.UUID id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            forced.put(id, roles.getField(name.equals("carol") ? "KILLER" : "CIVILIAN").get(null));
        }
        game.run("start");
        game.run("anshar role clear bob");
        assertTrue(game.run("anshar role assign alice serial_killer").contains("Gave alice the role Serial Killer"));
        // No tick has picked the serial killer's target yet, so bob is not it.
        String kill = game.run("kill alice bob");
        assertTrue(kill.contains("[to alice (actionbar)] That's not your target."), kill);
        assertTrue(kill.contains("[game] alice -> bob: the kill was refused"), kill);
    }

    @Test
    @Order(2)
    void aCustomWinSetsTheWelberoWinStatusOnTheRoundEndComponent() throws Exception {
        ClassLoader loader = game.loader();
        Object alice = loader.loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        Class<?> winStatus = loader.loadClass("net.welbero.anshar.WelberoWin$WinStatus");
        Object thunder = winStatus.getField("THUNDER").get(null);
        loader.loadClass("net.welbero.anshar.Anshar").getMethod("roleVictory", loader.loadClass("net.minecraft.class_1657"), winStatus)
                .invoke(null, alice, thunder);

        Object world = alice.getClass().getMethod("method_37908").invoke(alice);
        Object key = loader.loadClass("dev.doctor4t.wathe.cca.GameRoundEndComponent").getField("KEY").get(null);
        Object roundEnd = key.getClass().getMethod("get", Object.class).invoke(key, world);
        Class<?> welberoWin = loader.loadClass("net.welbero.anshar.WelberoWin");
        assertTrue(welberoWin.isInstance(roundEnd), roundEnd.getClass().getName());
        assertEquals(thunder, welberoWin.getMethod("getWelberoWin").invoke(roundEnd));
        assertFalse(game.run("tick").contains("[error]"));
    }
}

/** Under sre, the plugin lets only the shared mixins apply; MessageCommandMixin stops Subaru from disclosing Return by Death. */
class MixinWeavingSreTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-mixin-sre").toString());
        game = Host.start("sre", "alice", "bob");
    }

    @Test
    void messageCommandMixinStopsSubarusForbiddenWhisper() {
        String log = game.startLog();
        assertTrue(log.contains("[mixin] apply net.welbero.anshar.mixin.MessageCommandMixin -> net.minecraft.class_3082"), log);
        assertTrue(log.contains("[mixin] skip  net.welbero.anshar.mixin.killerConfirmMixin -> dev.doctor4t.wathe.game.GameFunctions"), log);
        game.run("start");
        game.run("anshar role assign bob shen_ying");
        game.run("anshar role clear bob");
        game.run("anshar role assign alice subaru");
        String blocked = game.run("as alice msg bob I know Return by Death");
        assertTrue(blocked.contains("[to alice (actionbar)] Something stops you from speaking."), blocked);
        assertFalse(blocked.contains("[to bob]"), blocked);
        assertTrue(game.run("as bob msg alice hello").contains("[to alice]"));
    }
}
