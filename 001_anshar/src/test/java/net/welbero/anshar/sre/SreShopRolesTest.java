/*
 * Tests the roles that carry a shop of their own. Each test makes a fresh scene, sets bob's
 * balance with SreScene.balance, buys through the host's buy verb by slot and checks the printed
 * prices and remaining balance, then uses the role's skills. The balances are chosen so the
 * arithmetic shows in the output: a purchase prints the new balance, and a refused one prints the
 * unchanged balance. The bandit drop test alters a config value through a client packet and
 * restores it, because the host and its settings last for the whole class.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The roles with a shop of their own (ShopSreRole, SerialKillerSreRole): setup, shop purchase through the host, skill. */
class SreShopRolesTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void thunderKingBuysBombsAndItsChargeKillsWhoStaysNear() {
        // The role message confirms the assignment before any purchase.
        assertTrue(scene("bob", "thunder_king").contains("Gave bob the role Thunder King"));
        balance("bob", 100);
        // At 100 coins the 125-coin bomb in slot 0 is refused and the balance stays 100.
        assertTrue(run("buy bob 0").contains("0 Homemade Bomb 125, 1 item.starrailexpress.grenade 725") && run("buy bob 0").contains("refused, balance 100"));
        // With no bomb held, the charge skill is unavailable.
        assertTrue(skill("bob", "thunder_supply").contains("Skill unavailable."), "a charge costs 125");
        balance("bob", 300);
        // From 300 the 125-coin bomb leaves 175.
        assertTrue(run("buy bob 0").contains("bought, balance 175"));
        assertTrue(skill("bob", "thunder_supply").contains("Demolition Charge used. Cooldown 75s"));
        assertTrue(skill("bob", "thunder_supply").contains("refused"), "the 75 s cooldown");
        // bob walks away from the origin and 80 ticks pass, so the charge goes off while carol
        // stands nearby; the message reports a kill.
        assertTrue(run("tp bob 10 0 10", "tick 80").contains("[to bob] Demolition: 1/"), "carol stood in the blast");
    }

    @Test
    void magicianStartsWithAWandAndBuysMore() {
        scene("bob", "magician");
        balance("bob", 400);
        assertTrue(skill("bob", "magician_reserve").contains("Skill unavailable."), "the spare wand is refused while one is held");
        String wand = run("buy bob 0");
        // Each wand costs 200, so 400 buys two and the third is refused at 0.
        assertTrue(wand.contains("0 Magician's Wand 200") && wand.contains("bought, balance 200"), wand);
        assertTrue(run("buy bob 0").contains("bought, balance 0"));
        assertTrue(run("buy bob 0").contains("refused, balance 0"));
    }

    @Test
    void armsDealerGetsAKeyBuysAnAirdropAndCannotBeKilled() {
        assertTrue(scene("bob", "arms_dealer").contains("[to bob (actionbar)] You received a key."));
        assertTrue(skill("bob", "dealer_tools").contains("Skill unavailable."), "lockpicks cost 75");
        balance("bob", 400);
        // Lockpicks cost 75, taking 400 down to 325.
        assertTrue(skill("bob", "dealer_tools").contains("Lockpicks used. Cooldown 45s"));
        String airdrop = run("buy bob 0");
        // The 300-coin airdrop then leaves 25.
        assertTrue(airdrop.contains("0 Military Supplies 300") && airdrop.contains("bought, balance 25"), airdrop);
        assertTrue(run("buy bob 0").contains("refused, balance 25"));
        // The dealer can neither be killed by dave nor kill carol himself.
        assertTrue(run("kill dave bob").contains("the kill was refused") && run("kill bob carol").contains("the kill was refused"));
    }

    @Test
    void savageSweepsOnlyWhoIsAheadAndThrowsABoughtSpear() {
        scene("bob", "savage");
        run("tp carol 0 0 -2");
        // carol at z -2 is behind bob, outside the forward sweep.
        assertTrue(skill("bob", "savage_sweep", "carol").contains("Skill unavailable."), "carol is behind");
        run("tp carol 0 0 2");
        assertTrue(skill("bob", "savage_sweep").contains("Sweep used. Cooldown 40s"));
        balance("bob", 500);
        String spear = run("buy bob 0");
        // The 400-coin spear bought from 500 leaves 100.
        assertTrue(spear.contains("0 Spear 400") && spear.contains("bought, balance 100"), spear);
        // The thrown spear reaches carol, who is still innocent, so it may not kill her.
        assertTrue(run("use bob 0", "tick 3").contains("[to bob (actionbar)] You can't kill an innocent with this."), "carol is innocent");
        balance("bob", 400);
        // With 400 again another spear is bought; carol is now a serial killer, so the throw kills
        // her with piercing damage.
        assertTrue(run("anshar role assign carol serial_killer", "buy bob 0", "use bob 0", "tick 3").contains("[death] carol (anshar:piercing)"));
    }

    @Test
    void serialKillerMarksThePlayerAheadAndIsPaidForTheMarkedKill() {
        scene("bob", "serial_killer");
        run("tp carol 0 0 -2");
        // With carol behind him, bob has no one ahead to mark.
        assertTrue(skill("bob", "serial_retarget").contains("Skill unavailable."), "no one ahead");
        run("tp carol 0 0 2");
        String mark = skill("bob", "serial_retarget");
        assertTrue(mark.contains("Marked carol for 15s.") && mark.contains("[to carol (actionbar)] You have been marked! 15s."), mark);
        assertTrue(skill("bob", "serial_retarget").contains("refused"), "the 60 s cooldown");
        // Killing the marked carol pays 40 coins, raising the balance from 0 to 40.
        assertTrue(run("kill bob carol").contains("+40 coins. Knife cooldown 25s."));
        String knife = run("buy bob 0");
        // The 100-coin knife is refused at 40.
        assertTrue(knife.contains("0 item.starrailexpress.knife 100") && knife.contains("refused, balance 40"), knife);
    }

    /** The drop chance is set to 100 the way the operator's config screen sends an edit, then set back. */
    @Test
    void aBanditsShotRollsItsOwnDrop() throws Exception {
        scene("bob", "bandit");
        // 100 makes the drop certain for this one shot.
        tweak("bandit_drop_chance", 100);
        String shot = run("give bob starrailexpress:revolver", "use bob 0");
        // Set back to 20 right after the shot so the host, which lasts for the class, keeps the
        // usual value for later tests.
        tweak("bandit_drop_chance", 20);
        assertTrue(shot.contains("[to bob (actionbar)] You dropped your revolver!") && shot.contains("[death] carol (starrailexpress:gun_shot)"), shot);
    }

    /**
     * Builds a TweakConfigUpdateC2SPacket through the host's class loader and sends it with
     * Fabric's ClientPlayNetworking.send, so the edit travels from the local client to the server
     * the way the config screen's would.
     */
    static void tweak(String key, double value) throws Exception {
        Object update = game.loader().loadClass("net.welbero.anshar.network.TweakConfigUpdateC2SPacket").getConstructor(String.class, double.class).newInstance(key, value);
        game.loader().loadClass("net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking")
                .getMethod("send", game.loader().loadClass("net.minecraft.class_8710")).invoke(null, update);
    }

    @Test
    void banditBuysFromItsFixedPriceShop() {
        scene("bob", "bandit");
        // The listing is expected to show the fixed prices for slots 0 to 3.
        assertTrue(run("buy bob 99").contains("0 item.starrailexpress.revolver 175, 1 item.starrailexpress.knife 275, 2 item.starrailexpress.crowbar 25, 3 item.starrailexpress.poison_vial 100"));
        assertTrue(run("buy bob 0").contains("refused, balance 0"));
        balance("bob", 200);
        // From 200 the 175-coin revolver leaves 25, exactly the crowbar's price, which leaves 0.
        assertTrue(run("buy bob 0").contains("bought, balance 25") && run("buy bob 2").contains("bought, balance 0"));
    }

    @Test
    void jackOBonniePlantsAnEmberAndIgnitesTheMarkedPlayer() {
        scene("bob", "jack_o_bonnie");
        // No ember has marked anyone yet, so ignite has nothing to work on.
        assertTrue(skill("bob", "jack_ignite", "carol").contains("No marked target."));
        balance("bob", 300);
        String seed = run("buy bob 10");
        // The ember seed in slot 10 costs 100, leaving 200.
        assertTrue(seed.contains("10 Ember Seed 100, 11 Ember Urn 150") && seed.contains("bought, balance 200"), seed);
        // Looking level, bob sees no floor to place on.
        assertTrue(run("use bob").contains("Can't place that here."), "looking ahead, not at the floor");
        // A pitch of 60 looks down at the floor, where the ember can go.
        assertTrue(run("tp bob 0 0 0 0 60", "use bob").contains("Ember placed."));
        // After 45 ticks carol steps to z 1, close to the ember, and within 5 ticks the ember
        // marks her.
        assertTrue(run("tick 45", "tp carol 0 0 1", "tick 5").contains("An ember marked someone."));
        // carol moves back to z 3 and bob looks level again before igniting her.
        String ignite = run("tp carol 0 0 3", "tp bob 0 0 0 0 0", "skill bob anshar:jack_ignite");
        assertTrue(ignite.contains("[to carol (actionbar)] You feel a sudden heat!") && ignite.contains("skill anshar:jack_ignite: used"), ignite);
        // 20 ticks are still inside the ignite cooldown.
        assertFalse(run("tick 20", "skill bob anshar:jack_ignite").contains(": used"), "the ignite cooldown");
    }

    @Test
    void schemerBuysItsToolsAndOpensItsEyesOnceTheRosterIsRead() {
        scene("bob", "schemer");
        // The skill is refused until the roster has been read, which the 25-tick wait allows.
        assertTrue(skill("bob", "schemer_action").contains("refused"), "the roster is read after a second");
        run("tick 25");
        balance("bob", 200);
        String lockpick = run("buy bob 0");
        // The 150-coin lockpick bought from 200 leaves 50.
        assertTrue(lockpick.contains("0 item.starrailexpress.lockpick 150, 1 Death Note 300") && lockpick.contains("bought, balance 50"), lockpick);
        assertTrue(skill("bob", "schemer_action").contains("used"));
    }
}
