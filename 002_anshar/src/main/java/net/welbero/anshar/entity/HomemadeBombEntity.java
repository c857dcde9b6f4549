/*
 * Runs a thrown homemade bomb that shows the bomb item while flying and goes off on its first
 * collision. On the server it plays a loud explosion sound and spawns three particle bursts at the
 * impact point. It then kills every living survival player standing close to the bomb and removes
 * the bomb.
 */
package net.welbero.anshar.entity;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3857;

public class HomemadeBombEntity extends class_3857 {

    /**
     * The entity type passed in is ignored, and the registered bomb type is always used.
     */
    public HomemadeBombEntity(class_1299<?> ignoredType, class_1937 world) {
        super(AnEntities.HOMEMADE_BOMB, world);
    }

    @Override
    protected class_1792 method_16942() {
        return AnItems.HOMEMADE_BOMB;
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);
        // All effects and kills run only in a server world, so clients do nothing on impact.
        if (method_37908() instanceof class_3218 world) {
            // Volume is 5. Pitch is 1.0 plus 0.1 times a random float minus 0.05, so it falls
            // between 0.95 and 1.05.
            world.method_8396(null, method_24515(), AnsharBridge.require().grenadeExplodeSound(), class_3419.field_15248, 5.0F, 1.0F + method_59922().method_43057() * 0.1F - 0.05F);
            world.method_14199(AnsharBridge.require().bigExplosionParticle(), this.method_23317(), this.method_23318() + 0.1F, this.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            world.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318() + 0.1F, this.method_23321(), 100, 0.0, 0.0, 0.0, 0.2F);
            // The burst uses the bomb item's own default stack, so the fragments look like the
            // thrown item.
            world.method_14199(new class_2392(class_2398.field_11218, this.method_16942().method_7854()), method_23317(), method_23318() + 0.1F, method_23321(), 100, 0.0, 0.0, 0.0, 1);
            // A player is caught when their position lies inside the bomb's hitbox grown by 1.5 on
            // every side. They must also be alive and in survival according to the bridge.
            for (var entity : world.method_18766(serverPlayerEntity -> this.method_5829().method_1014(1.5).method_1006(serverPlayerEntity.method_19538()) && AnsharBridge.require().isPlayerAliveAndSurvival(serverPlayerEntity))) {
                // The thrower is passed as the killer only when the bomb's owner is a player, and
                // null otherwise.
                AnsharBridge.require().killPlayer(entity, true, method_24921() instanceof class_1657 playerEntity ? playerEntity : null, AnsharIds.HOMEMADE_BLAST);
            }
            // The bomb is discarded on the server after its single explosion.
            this.method_31472();
        }
    }
}
