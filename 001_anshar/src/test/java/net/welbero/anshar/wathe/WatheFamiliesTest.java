/*
 * Presses the ability key for each Subaru IF variant and Re:Zero role on one wathe game, and
 * checks invites, cooldowns and unlock times. The tests share that game, and each scene call gives
 * alice the next role.
 */
package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Subaru IF family (SubaruIfService) and the Re:Zero family (ReZeroService), on the host's ability key. */
class WatheFamiliesTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void subaruIfVariantsInviteAndCastTheirZones() {
        scene("subaru_sloth");
        String invite = ability();
        assertTrue(invite.contains("[to bob] alice invites you to be partners.") && invite.contains("Invite sent."), invite);
        scene("subaru_lust");
        assertTrue(ability().contains("[to bob] alice invites you to be partners."));
        scene("subaru_pride");
        ability();
        // Pride with no block in reach leaves the cooldown at 0.
        assertEquals(0, cooldown("alice"), "Pride's strike needs a block within reach");
        // Pitch 70 looks down at a block.
        run("tp alice 0 0 0 -90 70");
        ability();
        // 1300 ticks is 65 s, less the one tick already passed.
        assertEquals(1299, cooldown("alice"));
        scene("subaru_wrath");
        ability();
        assertEquals(1399, cooldown("alice"));
        scene("subaru_greed");
        ability();
        assertTrue(cooldown("alice") > 0);
        // Only one Subaru role may be in play.
        assertTrue(run("anshar role assign bob subaru").contains("A Subaru role is already in play."));
    }

    @Test
    void reZeroRolesCastOnThePlayerAheadOnceUnlocked() {
        scene("reinhard");
        // 30 s is 600 ticks, which the tick 600 below waits out.
        assertFalse(ability().contains("targeted you"), "locked for the first 30 s");
        run("tick 600");
        String shield = run("key key.noellesroles.ability", "tick 20");
        assertTrue(shield.contains("[to bob (actionbar)] alice targeted you.") && shield.contains("[to bob (actionbar)] You gained a shield."), shield);
        scene("roswaal");
        run("tick 600");
        assertTrue(run("key key.noellesroles.ability", "tick 20").contains("[to bob (actionbar)] You carry 1 marks."));
        scene("felix");
        run("tick 600");
        // Felix is refused because bob has nothing to heal.
        assertTrue(ability().contains("You can't use that now."), "bob has nothing to heal");
    }
}
