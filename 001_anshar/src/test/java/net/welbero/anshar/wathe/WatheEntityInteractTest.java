/*
 * Tests right-click interactions with bodies and crates on one wathe game, run in @Order with the
 * airdrop test first. Each test sets alice's role with scene, uses "interact" to reach the entity
 * in front of her, and reads coin balances and the morphling component through the inherited
 * helpers.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Items and entities reached by the host's right-click on an entity ("interact <player> [target]"). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatheEntityInteractTest extends WatheScene {
    /**
     * Fully qualified because field() is given a class from another mod.
     */
    private static final String MORPH = "org.agmas.noellesroles.morphling.MorphlingPlayerComponent";

    @BeforeAll
    static void start() {
        host();
    }

    @Test
    @Order(1)
    void skeletonTakesOneSkinFromABodyAndWearsIt() {
        scene("skeleton");
        run("tick 40");
        // Before any body exists, the interaction fails with an exception.
        assertTrue(run("interact alice").contains("[error] java.lang.IllegalArgumentException: nothing within reach"));
        // Erin's kill leaves bob's body to interact with.
        run("give bob wathe:crowbar", "kill erin bob");
        assertTrue(run("interact alice").contains("interacted with entity.wathe.player_body: field_5812"));
        // A second interaction on the same body answers differently, so a body gives one skin.
        assertTrue(run("interact alice").contains("field_5811"), "a body gives one skin");
        assertTrue(run("use alice 1").contains("anshar:skin"));
        // A disguise is set once the skin is used.
        assertNotNull(field(MORPH, "alice", "disguise"), "alice wears bob");
    }

    @Test
    @Order(2)
    void scavengerSellsEachBodyOnce() {
        scene("scavenger");
        run("tp alice 20 0 0 -90 0", "tp bob 22 0 0", "tick 5");
        // A living bob is not for sale.
        assertTrue(run("interact alice bob").contains("interacted with bob: field_5811"), "bob is alive");
        run("give bob wathe:crowbar", "kill erin bob");
        String sold = run("tick", "interact alice");
        // The announced price has to match alice's new balance, which shows the sale paid her.
        assertTrue(sold.contains("[to alice] Sold for " + balance("alice") + ".") && balance("alice") > 0, sold);
        // The same body sells a second time for 0.
        assertTrue(run("interact alice").contains("[to alice] Sold for 0."));
    }

    @Test
    @Order(0)
    void airdropIsBoughtFromTheRowAndSoldToOthersOncePaidToItsOwner() {
        scene("arms_dealer");
        // The arms dealer's own row: refused without the price, then the crate at the server's price.
        assertTrue(run("key key.inventory", "screen").contains("text @204,76 #ffffff: 300$"));
        // Without coins the click places no crate.
        run("click shop.price", "tick 40", "tp bob 0 0 1");
        assertTrue(run("interact bob").contains("nothing within reach"), "no coins, no crate");
        balance("alice", 300);
        run("click shop.price", "tick 40");
        // 300 paid leaves alice at 0.
        assertEquals(0, balance("alice"));
        String poor = run("interact bob");
        assertTrue(poor.contains("[to bob] Not enough coins to open the airdrop."), poor);
        balance("bob", 200);
        assertTrue(run("interact bob").contains("bob interacted with Airdrop: field_5812"));
        // After bob, with 200 coins, opens the crate, alice goes from 0 to 150.
        assertEquals(150, balance("alice"));
        assertTrue(run("interact bob").contains("nothing within reach"), "the crate pays out once");
    }
}
