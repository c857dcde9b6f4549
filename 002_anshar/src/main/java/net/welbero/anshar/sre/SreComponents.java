/*
 * Registers the BodyInteractionState component on every PlayerBodyEntity, creating each instance
 * with that entity as its owner.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;

import net.welbero.anshar.component.BodyInteractionState;
import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;

public class SreComponents implements EntityComponentInitializer {

    @Override
    public void registerEntityComponentFactories(@NotNull EntityComponentFactoryRegistry registry) {
        // NEVER_COPY keeps the body state from being copied on respawn.
        registry.beginRegistration(PlayerBodyEntity.class, BodyInteractionState.KEY)
                .respawnStrategy(RespawnCopyStrategy.NEVER_COPY)
                .end(entity -> new BodyInteractionState.Impl((class_1297) entity));
    }
}
