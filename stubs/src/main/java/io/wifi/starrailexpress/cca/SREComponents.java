// Stand-in for StarRailExpress's Cardinal Components initializer (not served by any registry): registers the host's world and player component factories.
package io.wifi.starrailexpress.cca;

import org.agmas.noellesroles.bartender.BartenderPlayerComponent;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.world.WorldComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.world.WorldComponentInitializer;

public final class SREComponents implements EntityComponentInitializer, WorldComponentInitializer {
    @Override
    public void registerWorldComponentFactories(WorldComponentFactoryRegistry registry) {
        registry.register(SREGameWorldComponent.KEY, SREGameWorldComponent::new);
        registry.register(SREGameTimeComponent.KEY, SREGameTimeComponent::new);
        registry.register(SREGameRoundEndComponent.KEY, SREGameRoundEndComponent::new);
        registry.register(AreasWorldComponent.KEY, AreasWorldComponent::new);
        registry.register(AutoStartComponent.KEY, AutoStartComponent::new);
    }

    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        registry.registerForPlayers(SREAbilityPlayerComponent.KEY, SREAbilityPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREArmorPlayerComponent.KEY, SREArmorPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREPlayerMoodComponent.KEY, SREPlayerMoodComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREPlayerNoteComponent.KEY, SREPlayerNoteComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREPlayerPoisonComponent.KEY, SREPlayerPoisonComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREPlayerPsychoComponent.KEY, SREPlayerPsychoComponent::new, RespawnCopyStrategy.NEVER_COPY);
        registry.registerForPlayers(SREPlayerShopComponent.KEY, SREPlayerShopComponent::new, RespawnCopyStrategy.ALWAYS_COPY);
        registry.registerForPlayers(SREPlayerTaskComponent.KEY, SREPlayerTaskComponent::new, RespawnCopyStrategy.NEVER_COPY);
        // The host carries noellesroles' roles and components, the bartender's armour among them.
        registry.registerForPlayers(BartenderPlayerComponent.KEY, BartenderPlayerComponent::new, RespawnCopyStrategy.NEVER_COPY);
    }
}
