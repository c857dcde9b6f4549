/*
 * A thrown projectile that, on the server, plays an explosion when it hits something, kills each
 * alive survival player near it, and then removes itself. The thrower is credited as killer when
 * it is a player.
 */
package net.welbero.anshar.entity;

import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheParticles;
import dev.doctor4t.wathe.index.WatheSounds;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.Anshar;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3857;

public class HomemadeBombEntity extends class_3857 {
    /**
     * The passed type is ignored; the entity always uses HOMEMADE_BOMB.
     */
    public HomemadeBombEntity(class_1299<?> ignored, class_1937 world) {
        super(AnEntities.HOMEMADE_BOMB, world);
    }

    /**
     * The same item also supplies the item-break particles in the blast.
     */
    protected class_1792 method_16942() {
        return AnItems.HOMEMADE_BOMB;
    }

    @Override
    protected void method_7488(class_239 hitResult) {
        super.method_7488(hitResult);

        // Effects and kills only run on a server world.
        if (this.method_37908() instanceof class_3218 world) {
            // Pitch varies between 0.95 and 1.05.
            world.method_8396(null, this.method_24515(), WatheSounds.ITEM_GRENADE_EXPLODE, class_3419.field_15248, 5.0F, 1.0F + this.method_59922().method_43057() * 0.1F - 0.05F);
            world.method_14199(WatheParticles.BIG_EXPLOSION, this.method_23317(), this.method_23318() + 0.1F, this.method_23321(), 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318() + 0.1F, this.method_23321(), 100, 0, 0, 0, 0.2F);
            world.method_14199(new class_2392(class_2398.field_11218, this.method_16942().method_7854()), this.method_23317(), this.method_23318() + 0.1F, this.method_23321(), 100, 0, 0, 0, 1);

            // Kill every living survival player within the blast radius
            for (class_3222 player : world.method_18766(serverPlayerEntity -> this.method_5829().method_1014(1.5).method_1006(serverPlayerEntity.method_19538()) && GameFunctions.isPlayerAliveAndSurvival(serverPlayerEntity))) {
                GameFunctions.killPlayer(player, true, this.method_24921() instanceof class_1657 playerEntity ? playerEntity : null, Anshar.HOMEMADE_BLAST);
            }

            // Removal happens only in the server branch.
            this.method_31472();
        }
    }
}
