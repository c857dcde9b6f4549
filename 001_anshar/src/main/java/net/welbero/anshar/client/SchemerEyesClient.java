/*
 * Finds the role a schemer viewer should see over another player by looking that player's UUID up
 * in the "eyes" list of the viewer's own dossier. Every gate (world loaded, target is a player,
 * viewer is a schemer, within range, not concealed, game active, both alive in survival, eyes not
 * expired) must pass, or null is returned.
 */
package net.welbero.anshar.client;

import net.welbero.anshar.IdentityService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.component.PriestessComponent;

/**
 * Resolves the role a schemer viewer sees for a nearby player, taken from the eye entries of the
 * viewer's dossier while they have not expired.
 */
public final class SchemerEyesClient {
    private SchemerEyesClient() {}

    public static BridgeRole role(net.minecraft.class_1297 target) {
        var client = net.minecraft.class_310.method_1551();
        net.minecraft.class_746 viewer = client.field_1724;
        // The 256.0 cutoff applies to the value method_5858 returns for the target, so players
        // beyond it get no role shown.
        if (viewer == null || client.field_1687 == null || target == viewer
                || !(target instanceof net.minecraft.class_1657)
                || !IdentityService.isRole(viewer, "schemer")
                || viewer.method_5858(target) > 256.0D || GamblerClient.concealOutline(viewer, target)) {
            return null;
        }

        if (AnsharBridge.require().world(client.field_1687).gameStatus() != BridgeGameStatus.ACTIVE
                || !AnsharBridge.require().isPlayerAliveAndSurvival(viewer)
                || !AnsharBridge.require().isPlayerAliveAndSurvival((net.minecraft.class_1657) target))
            return null;

        net.minecraft.class_2487 dossier = PriestessComponent.KEY.get(viewer).dossier;
        // Entries count only while the stored expiry is strictly later than the current world
        // time.
        if (dossier.method_10537("eyesUntil") <= client.field_1687.method_8510()) return null;
        net.minecraft.class_2499 eyes = dossier.method_10554("eyes", 10);
        for (int i = 0; i < eyes.size(); ++i) {
            net.minecraft.class_2487 entry = eyes.method_10602(i);
            // Entries without a uuid are skipped; the first entry matching the target decides the
            // result.
            if (!entry.method_25928("uuid") || !target.method_5667().equals(entry.method_25926("uuid")))
                continue;
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(entry.method_10558("role"));
            // An unparseable role string gives null here rather than a search of later entries.
            return id == null ? null : AnsharBridge.require().getRole(id);
        }
        return null;
    }
}
