package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Wonder of U's calamity deaths under sre, played from the console: alice (the local client) is the Wonder of U at
 * the origin, bob and carol stand beside her, dave is a bandit far off. Marked players die of a cursed meal (poison)
 * or of lost sanity (the host's mood drains while tasks are open); two such deaths win alice the round. When the
 * Wonder dies instead, fate takes whoever she had marked.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WonderCalamityTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    /** A fresh round with alice as the Wonder of U; bob holds two golden apples; bob and carol look away from her. */
    static void scene() {
        run("tick 3", "start");
        for (String name : new String[]{"alice", "bob", "carol"}) run("anshar role assign " + name + " shen_ying", "anshar role clear " + name);
        run("anshar role assign dave bandit", "tp alice 0 0 0", "tp bob 2 0 0 -90 0", "tp carol -2 0 0 90 0", "tp dave 20 0 20",
                "clear bob", "give bob minecraft:golden_apple 2", "tick", "anshar role assign alice wonder_of_u");
    }

    static Object wonder(String name) throws Exception {
        Object server = game.loader().loadClass("net.minecraft.server.MinecraftServer").getField("current").get(null);
        Object players = server.getClass().getMethod("method_3760").invoke(server);
        Object player = players.getClass().getMethod("method_14566", String.class).invoke(players, name);
        Object key = game.loader().loadClass("net.welbero.anshar.component.WonderOfUComponent").getField("KEY").get(null);
        return key.getClass().getMethod("get", Object.class).invoke(key, player);
    }

    static int calamityDeaths(String name) throws Exception {
        Object wonder = wonder(name);
        return (int) wonder.getClass().getMethod("getCalamityDeaths").invoke(wonder);
    }

    @Test
    @Order(1)
    void aCursedMealAndLostSanityKillTheMarkedAndWinTheWonderTheRound() throws Exception {
        scene();
        assertFalse(run("use bob 0", "tick 40").contains("You feel sick."), "an unmarked player eats safely");
        String marks = run("attack bob alice", "attack carol alice");
        assertTrue(marks.contains("[to bob (actionbar)] You feel something following you.")
                && marks.contains("[to carol (actionbar)] You feel something following you."), marks);
        // A first mark kills by accident one time in a hundred; such a death is a calamity death as well.
        boolean bobLives = !marks.contains("[death] bob"), carolLives = !marks.contains("[death] carol");
        // Calamity events come at random: bob gets the state a curse roll leads to (a 5 s curse) and eats at once;
        // carol has nothing to eat and her mood runs out.
        if (bobLives) {
            Object bob = wonder("bob");
            bob.getClass().getMethod("startCurse", int.class).invoke(bob, 100);
        }
        StringBuilder play = new StringBuilder(bobLives ? run("use bob 0") : "");
        for (int i = 0; i < 400 && !play.toString().contains("[client sound] play starrailexpress:ui.piano"); i++) play.append(run("tick 20"));
        String log = play.toString();
        if (bobLives) assertTrue(log.contains("[to bob (actionbar)] You feel sick.") && log.contains("[death] bob (starrailexpress:poison)"), log);
        if (carolLives) assertTrue(log.contains("[to carol (actionbar)] Your sanity fades") && log.contains("[death] carol ("), log);
        assertTrue(log.contains("[client sound] play starrailexpress:ui.piano.win"), "alice wins: " + log);
        assertEquals(2, calamityDeaths("alice"));
        assertTrue(run("anshar debug status").contains("Game status: INACTIVE"));
    }

    @Test
    @Order(2)
    void whenTheWonderDiesFateTakesOnlyThoseSheMarked() throws Exception {
        scene();
        // A first mark kills by accident one time in a hundred: then fate finds bob already dead.
        boolean bobLives = !run("attack bob alice").contains("[death] bob");
        String death = "";
        for (int i = 0; i < 30 && !death.contains("dave -> alice: killed"); i++) death = run("kill dave alice");
        assertEquals(bobLives, death.contains("[to bob (actionbar)] Fate has marked you. 75s remain."), death);
        assertFalse(death.contains("[to carol"), death);
        String fate = run("tick 1520");
        assertEquals(bobLives, fate.contains("[death] bob ("), fate);
        assertFalse(fate.contains("[death] carol"), fate);
        assertEquals(2, calamityDeaths("alice"), "bob and dave, who struck her");
    }
}
