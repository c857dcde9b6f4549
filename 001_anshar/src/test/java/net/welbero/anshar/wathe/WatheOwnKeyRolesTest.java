package net.welbero.anshar.wathe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Regulus, Gojo and Sukuna: the local client's own key bindings (AnsharClient) and their payloads. */
class WatheOwnKeyRolesTest extends WatheScene {
    @BeforeAll
    static void start() {
        host();
    }

    @Test
    void regulusBindsHisHeartToThePlayerAheadThenStopsTime() {
        scene("regulus");
        assertTrue(run("key key.anshar.regulus_stasis", "tick").contains("Stasis needs an active contract."));
        String contract = run("key key.anshar.regulus_contract", "tick");
        assertTrue(contract.contains("[payload c2s anshar:regulus_contract from alice]") && contract.contains("Your heart now rests in bob."), contract);
        assertTrue(run("key key.anshar.regulus_stasis", "tick").contains("Time stops around bob."));
        // Lion's Heart: Regulus cannot be killed while the contract holds.
        assertTrue(run("kill erin alice").contains("the kill was refused"));
    }

    @Test
    void gojoAndSukunaSendTheirTechniques() {
        scene("gojo");
        // Each key is registered once, so the sre client's key-conflict check does not unbind Blue.
        assertTrue(run("tick", "hud").contains("Blue [G] ready"));
        // Left shift held with the primary key asks for the alternate technique, which Gojo has not; the key alone casts Blue at bob.
        run("key hold key.keyboard.left.shift", "key key.anshar.jujutsu_primary", "tick", "key release key.keyboard.left.shift");
        assertEquals(0, (int) field("JujutsuPlayerComponent", "alice", "blueCooldown"));
        run("key key.anshar.jujutsu_primary", "tick");
        assertTrue((int) field("JujutsuPlayerComponent", "alice", "blueCooldown") > 0, "blue cast");
        String gojo = run("key key.anshar.jujutsu_secondary", "tick", "key key.anshar.jujutsu_domain", "tick");
        assertTrue(gojo.contains("[payload c2s anshar:jujutsu_ability from alice]"), gojo);
        assertTrue((int) field("JujutsuPlayerComponent", "alice", "purpleCooldown") > 0, "hollow purple cast");
        int domain = (int) field("JujutsuPlayerComponent", "alice", "domainTicks");
        assertTrue(domain > 0, "domain expanded");
        run("key key.anshar.jujutsu_domain", "tick");
        assertTrue((int) field("JujutsuPlayerComponent", "alice", "domainTicks") < domain, "a second domain during the cooldown is refused");
        scene("sukuna");
        run("key key.anshar.jujutsu_domain", "tick");
        assertTrue((int) field("JujutsuPlayerComponent", "alice", "domainTicks") > 0, "Sukuna's domain");
        scene("civilian");
        assertFalse(run("key key.anshar.jujutsu_domain", "tick").contains("jujutsu_ability"), "not a jujutsu role");
    }
}
