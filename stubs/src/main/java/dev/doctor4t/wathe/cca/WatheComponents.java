// Stand-in for the component initializer the wathe host set ships (wathe, harpymodloader, noellesroles; not served by any registry): registers their component factories.
package dev.doctor4t.wathe.cca;

import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import net.minecraft.class_269;
import org.agmas.harpymodloader.component.WorldModifierComponent;
import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.bartender.BartenderPlayerComponent;
import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;
import org.agmas.noellesroles.morphling.MorphlingPlayerComponent;
import org.agmas.noellesroles.recaller.RecallerPlayerComponent;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.world.WorldComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.world.WorldComponentInitializer;

public class WatheComponents implements WorldComponentInitializer, EntityComponentInitializer {
    @Override
    public void registerWorldComponentFactories(WorldComponentFactoryRegistry registry) {
        registry.register(GameWorldComponent.KEY, GameWorldComponent::new);
        registry.register(GameRoundEndComponent.KEY, GameRoundEndComponent::new);
        registry.register(GameTimeComponent.KEY, GameTimeComponent::new);
        registry.register(AutoStartComponent.KEY, AutoStartComponent::new);
        registry.register(MapVariablesWorldComponent.KEY, MapVariablesWorldComponent::new);
        registry.register(WorldModifierComponent.KEY, WorldModifierComponent::new);
        // The scoreboard's component: this stand-in of the library has no scoreboard registry, so the factory goes on the key.
        ScoreboardRoleSelectorComponent.KEY.registerFactory(class_269.class, scoreboard -> new ScoreboardRoleSelectorComponent(), null);
    }

    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        registry.registerForPlayers(PlayerMoodComponent.KEY, PlayerMoodComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(PlayerShopComponent.KEY, PlayerShopComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(PlayerPoisonComponent.KEY, PlayerPoisonComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(PlayerPsychoComponent.KEY, PlayerPsychoComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(PlayerNoteComponent.KEY, PlayerNoteComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(AbilityPlayerComponent.KEY, AbilityPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(BartenderPlayerComponent.KEY, BartenderPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(MorphlingPlayerComponent.KEY, MorphlingPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(RecallerPlayerComponent.KEY, RecallerPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerFor(PlayerBodyEntity.class, BodyDeathReasonComponent.KEY, BodyDeathReasonComponent::new);
    }
}
