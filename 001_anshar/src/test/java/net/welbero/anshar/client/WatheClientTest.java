package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The wathe client seen by the local player (alice): screens read with {@code screen} and clicked with {@code click},
 * the HUD read with {@code hud}, the shop overrides, instinct colours and the Subaru win theme. From test 2 on a round runs in which
 * bob is the killer, carol the priestess and dave a wanderer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheClientTest extends ClientScene {
    @BeforeAll
    static void start() {
        host("wathe", "alice", "bob", "carol", "dave");
    }

    @Test
    @Order(1)
    void roleConfigEditorOpensFromTheInventoryAndAnOperatorsEditSetsTheRolePool() throws Exception {
        String inventory = run("key key.inventory", "screen");
        assertEquals(1, inventory.split("Anshar Roles", -1).length - 1, "the sre addon's button mixins stay off: " + inventory);
        String editor = run("click Anshar Roles", "screen");
        assertTrue(editor.contains("[screen] net.welbero.anshar.client.gui.AnsharRoleConfigScreen"), editor);
        assertTrue(editor.contains("Anshar Role Settings") && editor.contains("Thunder King") && editor.contains("1/5"), editor);
        // Thunder King's weight 3 -> 0 takes the role out of the pool, and back to 1 puts it in.
        String minus = run("click -", "click -", "click -");
        assertTrue(minus.contains("[payload c2s anshar:role_config_update from alice]") && minus.contains("[payload s2c anshar:role_config_sync to alice]"), minus);
        assertEquals(0, roleMaximum("anshar:thunder_king"));
        run("click +");
        assertEquals(1, roleMaximum("anshar:thunder_king"));
        String skills = run("click Skills", "screen");
        assertTrue(skills.contains("Jack ignite cooldown") && skills.contains("1/7"), skills);
        assertTrue(run("click Done", "screen").contains("[screen] net.minecraft.class_490"));
    }

    @Test
    @Order(2)
    void kiraAbilityKeyOpensTheWheelAndItsHudCountsDown() throws Exception {
        close();
        run("start", "anshar role assign bob serial_killer", "anshar role assign carol priestess", "anshar role assign dave wanderer",
                "anshar role assign alice kira", "tick 2");
        // The round start announces a role (queued announcements show one after another).
        assertTrue(run("hud").contains("Round Notice"));
        String wheel = run("key key.noellesroles.ability", "screen");
        assertTrue(wheel.contains("KiraAbilityWheelScreen") && wheel.contains("Kira's Bombs"), wheel);
        // One darkening a frame, under the title.
        assertEquals(1, wheel.split("inworld_menu_background", -1).length - 1, wheel);
        assertTrue(wheel.indexOf("inworld_menu_background") < wheel.indexOf("Kira's Bombs"), wheel);
        // No block is targeted, so the first bomb stays disabled.
        assertTrue(run("click First Bomb").contains("clicked First Bomb (inactive)"));
        close();
        assertTrue(run("hud").contains("Heart Attack: Locked"));
        run("tick 2400");
        String heart = run("key key.noellesroles.ability", "click Second Bomb: Heart Attack");
        assertTrue(heart.contains("[payload c2s anshar:kira_ability from alice]"), heart);
        assertTrue(run("hud").contains("Heart Attack: 85s"));
    }

    @Test
    @Order(3)
    void subaruAccusesFromTheInventoryPanelOncePerPlayer() throws Exception {
        run("anshar role assign alice subaru", "tick 1");
        assertTrue(run("hud").contains("Accuse: Uses left: 3"));
        // The confirm button takes the chosen name when the screen is drawn next.
        String panel = run("key key.inventory", "click carol", "screen", "screen");
        assertTrue(panel.contains("Accusations left: 3") && panel.contains("Accuse carol"), panel);
        String accused = run("click Accuse carol");
        assertTrue(accused.contains("[payload c2s anshar:subaru_accuse from alice]"), accused);
        assertTrue(accused.contains("carol is not a killer. Accusations left: 2"), accused);
        // carol's head is disabled now.
        assertTrue(run("key key.inventory", "click carol").contains("clicked carol (inactive)"));
        close();
    }

    @Test
    @Order(4)
    void shopRowsFollowTheRole() throws Exception {
        String killer = run("anshar role assign alice serial_killer", "tick 1", "key key.inventory", "screen");
        assertTrue(killer.contains("wathe:knife") && killer.contains("wathe:body_bag") && !killer.contains("wathe:grenade"), killer);
        close();
        run("anshar role assign alice thunder_king", "tick 1");
        String framing = run("key key.inventory", "screen");
        assertTrue(framing.contains("anshar:homemade_bomb") && framing.contains("wathe:grenade") && !framing.contains("wathe:knife"), framing);
        close();
        run("anshar role assign alice subaru_greed", "tick 1");
        assertTrue(run("hud").contains("Greed: Returns 2,"));
    }

    @Test
    @Order(5)
    void instinctColoursFollowTheViewersRole() throws Exception {
        run("anshar role assign alice wanderer", "tick 1");
        assertEquals(-1, highlight("dave"), "no instinct without the key");
        run("anshar role assign alice priestess", "tick 1");
        assertEquals(java.awt.Color.PINK.getRGB(), highlight("dave"));
        run("anshar role assign alice thunder_king", "tick 1");
        assertEquals(-1, highlight("dave"), "the thunder king's pink needs the instinct key held");
    }

    static int roleMaximum(String role) throws ReflectiveOperationException {
        Class<?> harpy = game.loader().loadClass("org.agmas.harpymodloader.Harpymodloader");
        Object id = game.loader().loadClass("net.minecraft.class_2960").getMethod("method_60654", String.class).invoke(null, role);
        return (int) harpy.getMethod("getRoleMaximum", id.getClass()).invoke(null, id);
    }

    /** wathe's instinct colour for a player as the local client sees it (asked while the world is drawn). */
    static int highlight(String name) throws ReflectiveOperationException {
        return (int) game.loader().loadClass("dev.doctor4t.wathe.client.WatheClient")
                .getMethod("getInstinctHighlight", game.loader().loadClass("net.minecraft.class_1297")).invoke(null, clientPlayer(name));
    }

    @Test
    @Order(6)
    void aSubaruAmongTheWinnersHearsTheSubaruThemeInsteadOfThePiano() {
        run("anshar role assign alice subaru", "tick 1");
        String end = run("kill carol bob", "tick 2");
        assertTrue(end.contains("[client sound] play anshar:subaru_win_bgm"), end);
        assertFalse(end.contains("ui.piano"), end);
    }
}
