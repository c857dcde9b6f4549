/*
 * Checks each Re:Zero role through the shared cast helper: an early cast refused during the 30 s
 * lock, the role's shop item bought with exactly its price, and a cast on carol once the lock is
 * over. The per-role tests then read the cast's output, most for the targeting message and the
 * used skill, a few for the role's own effect.
 */
package net.welbero.anshar.sre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Re:Zero family (ReZeroService): each role's shop item, and its cast once the 30 s lock is over. */
class SreReZeroTest extends SreScene {
    @BeforeAll
    static void start() {
        host();
    }

    /** Scene, a refused early cast, the shop item bought; then the cast on carol after the lock. */
    private static String cast(String role, String item, int price) {
        scene("bob", role);
        assertTrue(skill("bob", role + "_action", "carol").contains("refused"), "locked for 30 s");
        // The balance equals the item's price, so a successful purchase leaves 0.
        balance("bob", price);
        // buy bob 99 prints the shop listing; the second buy takes slot 0, or slot 10 for roswaal.
        String buy = run("buy bob 99") + run("buy bob " + (role.equals("roswaal") ? 10 : 0));
        assertTrue(buy.contains(item + " " + price) && buy.contains("bought, balance 0"), buy);
        // 600 ticks are the 30 s lock at 20 ticks per second; the cast's output is collected
        // together with 60 more ticks.
        return run("tick 600", "skill bob anshar:" + role + "_action carol", "tick 60");
    }

    private static void targets(String out) {
        assertTrue(out.contains("[to carol (actionbar)] bob targeted you.") && out.contains("_action: used"), out);
    }

    @Test void emilia() { targets(cast("emilia", "Frost Crystal", 125)); }
    @Test void beatrice() { targets(cast("beatrice", "Forbidden Book", 150)); }
    @Test void ram() { targets(cast("ram", "Wind Fan", 125)); }
    @Test void otto() { targets(cast("otto", "Merchant's Whistle", 100)); }
    @Test void julius() { targets(cast("julius", "Spirit Insignia", 150)); }
    @Test void echidna() { targets(cast("echidna", "Witch's Teacup", 200)); }

    @Test
    void reinhardShieldsOnce() {
        String out = cast("reinhard", "Dragon Sheath", 175);
        assertTrue(out.contains("[to carol (actionbar)] You gained a shield."), out);
        // After the one shield, a second cast on carol is refused.
        assertTrue(skill("bob", "reinhard_action", "carol").contains("refused"), "one use in total");
    }

    @Test
    void roswaalMarksItsTarget() {
        assertTrue(cast("roswaal", "Tricolor Prism", 250).contains("[to carol (actionbar)] You carry 1 marks."));
    }

    @Test
    void felixNeedsAnAilingTarget() {
        // carol is healthy in the scene, so the cast is expected to be declined.
        assertTrue(cast("felix", "Purifying Vial", 100).contains("You can't use that now."));
    }
}
