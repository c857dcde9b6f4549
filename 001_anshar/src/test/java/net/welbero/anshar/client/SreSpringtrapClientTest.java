package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.OptionalInt;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Springtrap on the sre client, in springtrap mode: the dread overlay and chase music alice hears while bob hunts her,
 * then, with alice as Springtrap, her instinct highlights and the attack animation the server sends her.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SreSpringtrapClientTest extends ClientScene {
    @BeforeAll
    static void start() {
        host("sre", "alice", "bob", "carol", "dave");
        // The mode makes a random player Springtrap; bob takes the part and the others are wanderers.
        run("anshar springtrap_mode", "tick 3", "anshar role assign alice wanderer", "anshar role assign carol wanderer",
                "anshar role assign dave wanderer", "anshar give springtrap bob", "tick 3", "tp alice 8 0 0", "tp bob 0 0 0 -90 0",
                "tp carol 40 0 40", "tp dave 40 0 40", "tick 5");
    }

    @Test
    @Order(1)
    void dreadOverlayDarkensAsSpringtrapComesCloser() {
        assertFalse(run("hud").contains("fill @0,0 #"), "8 blocks is outside the 6-block dread radius");
        assertTrue(run("tp bob 4 0 0 -90 0", "tick 1", "hud").contains("fill @0,0 #17000000: 427x240"));
        assertTrue(run("tp bob 6 0 0 -90 0", "tick 1", "hud").contains("fill @0,0 #2f000000: 427x240"));
    }

    @Test
    @Order(2)
    void chaseMusicStartsWhileBobRunsAtAliceAndFadesWhenHeLeaves() {
        String chase = run("tp bob 0 0 0 -90 0", "tick 5", "tp bob 2 0 0 -90 0", "tick 5", "tp bob 4 0 0 -90 0", "tick 5");
        assertTrue(chase.contains("[client sound] play anshar:springtrap_frenzy_bgm"), chase);
        assertTrue(run("tp bob -30 0 0 90 0", "tick 300").contains("[client sound] stop anshar:springtrap_frenzy_bgm"));
    }

    @Test
    @Order(3)
    void springtrapInstinctShowsNearbyPlayersInRedAndHidesOtherSpringtraps() throws Exception {
        run("tp bob 2 0 0", "tp carol 4 0 0", "anshar give springtrap alice", "tick 2");
        assertEquals(OptionalInt.of(0xFF3B2F), highlight("carol"));
        assertEquals(OptionalInt.empty(), highlight("bob"));
        run("tp carol 40 0 40", "tick 2");
        assertEquals(OptionalInt.empty(), highlight("carol"));
    }

    @Test
    @Order(4)
    void anAttackBySpringtrapPlaysItsAttackAnimationOnTheClient() throws Exception {
        String attack = run("tp carol 1 0 0", "tick 1", "attack alice carol", "tick 1");
        assertTrue(attack.contains("[payload s2c anshar:springtrap_action to alice]"), attack);
        assertEquals("ATTACK", animation("alice"));
    }

    /** The host's instinct query for a player as the local client sees it (done while the world is drawn). */
    static OptionalInt highlight(String name) throws ReflectiveOperationException {
        return (OptionalInt) game.loader().loadClass("io.wifi.starrailexpress.client.SREClient")
                .getMethod("getInstinctHighlight", game.loader().loadClass("net.minecraft.class_1297")).invoke(null, clientPlayer(name));
    }

    /** The action the Springtrap model of that player is playing. */
    static String animation(String name) throws ReflectiveOperationException {
        Class<?> renderer = game.loader().loadClass("net.welbero.anshar.client.springtrap.SpringtrapModelRenderer");
        Object instance = renderer.getField("INSTANCE").get(null);
        Field animatables = renderer.getDeclaredField("animatables");
        animatables.setAccessible(true);
        Object uuid = clientPlayer(name).getClass().getMethod("method_5667").invoke(clientPlayer(name));
        Object animatable = ((Map<?, ?>) animatables.get(instance)).get(uuid);
        Field action = animatable.getClass().getDeclaredField("action");
        action.setAccessible(true);
        return String.valueOf(action.get(animatable));
    }
}
