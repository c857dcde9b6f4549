package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/**
 * Under wathe: the start registers the roles and a started round runs the mod's role-assigned setup, which hands out
 * the role kit; the host's ability key sends a payload through its codec to the mod's server handler, which changes the
 * role's component that a later tick still holds; a server handler answers with a payload that the mod's client
 * receiver takes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheRoundTest {
    static Host.Session game;
    static ClassLoader loader;
    static Object alice;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.run", Files.createTempDirectory("anshar-wathe-round").toString());
        game = Host.start("wathe", "alice", "bob", "carol", "dave");
        loader = game.loader();
        alice = loader.loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
    }

    @Test
    @Order(1)
    void aStartedRoundGivesTheThunderKingHisKit() throws Exception {
        assertFalse(game.startLog().contains("[crash]"), game.startLog());
        Class<?> harpy = loader.loadClass("org.agmas.harpymodloader.Harpymodloader");
        Object thunderKingId = loader.loadClass("net.minecraft.class_2960").getMethod("method_60655", String.class, String.class).invoke(null, "anshar", "thunder_king");
        assertTrue(((Map<?, ?>) harpy.getField("ROLE_MAX").get(null)).containsKey(thunderKingId));
        // harpymodloader's forced role: alice draws the thunder king when the round hands out roles.
        Object thunderKing = loader.loadClass("net.welbero.anshar.WelberoRoles").getField("ThunderKing").get(null);
        @SuppressWarnings("unchecked") Map<UUID, Object> forced = (Map<UUID, Object>) harpy.getField("FORCED_MODDED_ROLE_FLIP").get(null);
        forced.put((UUID) alice.getClass().getMethod("method_5667").invoke(alice), thunderKing);

        assertTrue(game.run("start").contains("[game] round started"));
        Object bomb = loader.loadClass("net.welbero.anshar.AnItems").getField("HOMEMADE_BOMB").get(null);
        Object inventory = alice.getClass().getMethod("method_31548").invoke(alice);
        assertEquals(3, inventory.getClass().getMethod("method_18861", loader.loadClass("net.minecraft.class_1792")).invoke(inventory, bomb));
        Object shop = component("dev.doctor4t.wathe.cca.PlayerShopComponent", alice);
        assertEquals(25, shop.getClass().getField("balance").get(shop));
    }

    @Test
    @Order(2)
    void theAbilityKeyReachesTheLawlietHandlerAndItsCooldownStays() {
        // dave is the killer that keeps the round running, bob and carol plain civilians, whatever the draw gave.
        for (String line : new String[]{"anshar role assign dave bandit", "anshar role assign bob shen_ying", "anshar role clear bob",
                "anshar role assign carol shen_ying", "anshar role clear carol"}) game.run(line);
        game.run("anshar role assign alice anshar:l_lawliet");
        String press = game.run("key key.noellesroles.ability");
        assertTrue(press.contains("[payload c2s anshar:lawliet from alice]"), press);
        assertTrue(press.matches("(?s).*\\[to alice] \\w+ is (high|low) risk\\. Cooldown 90s.*"), press);
        assertFalse(game.run("tick 20").contains("[error]"));
        String hud = game.run("hud");
        assertTrue(hud.contains("Scan: Scan in 89s"), hud);
    }

    @Test
    @Order(3)
    void theWonderOfUIllusionComesBackToTheClientReceiver() throws Exception {
        game.run("anshar role assign alice wonder_of_u");
        String press = game.run("key key.noellesroles.ability");
        assertTrue(press.contains("[payload c2s anshar:ability from alice]"), press);
        assertTrue(press.contains("[payload s2c anshar:wonder_illusion to alice]"), press);
        game.run("tick");
        java.lang.reflect.Field illusions = loader.loadClass("net.welbero.anshar.client.WonderOfUClient").getDeclaredField("ILLUSIONS");
        illusions.setAccessible(true);
        assertTrue(((Map<?, ?>) illusions.get(null)).containsKey(alice.getClass().getMethod("method_5667").invoke(alice)));
    }

    private static Object component(String componentClass, Object provider) throws Exception {
        Object key = loader.loadClass(componentClass).getField("KEY").get(null);
        return key.getClass().getMethod("get", Object.class).invoke(key, provider);
    }
}
