/*
 * Tells the Cardinal Components API which components to attach: twenty-two on each player and six
 * on each world. The API calls both methods itself. Player factories receive the player they
 * belong to and world factories their world, and components such as ArmsDealerComponent keep that
 * owner to sync through their KEY.
 */
package net.welbero.anshar.component;

import org.jetbrains.annotations.NotNull;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.world.WorldComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.world.WorldComponentInitializer;

/**
 * Gives every player and every world the mod's components, on both hosts. The sre body component
 * is registered by SreComponents; on wathe the body flag rides on noellesroles' body component
 * (BodyComponentsMixin).
 */
public class AnsharComponents implements EntityComponentInitializer, WorldComponentInitializer {

    /**
     * Every factory here runs for each player entity, so a component class left out of this list
     * is never attached to any player.
     */
    @Override
    public void registerEntityComponentFactories(@NotNull EntityComponentFactoryRegistry registry) {
        registry.registerForPlayers(ArmsDealerComponent.KEY, ArmsDealerComponent::new);
        // The lambda drops the player because this component keeps no owner; it is saved but never
        // synced, so it needs no player to sync through.
        registry.registerForPlayers(ConditionalDeathComponent.KEY, player -> new ConditionalDeathComponent());
        registry.registerForPlayers(DemolitionComponent.KEY, DemolitionComponent::new);
        registry.registerForPlayers(JujutsuPlayerComponent.KEY, JujutsuPlayerComponent::new);
        registry.registerForPlayers(KiraComponent.KEY, KiraComponent::new);
        registry.registerForPlayers(LawlietComponent.KEY, LawlietComponent::new);
        registry.registerForPlayers(MirrorFormComponent.KEY, MirrorFormComponent::new);
        registry.registerForPlayers(PresidentComponent.KEY, PresidentComponent::new);
        registry.registerForPlayers(PriestessComponent.KEY, PriestessComponent::new);
        registry.registerForPlayers(ReZeroComponent.KEY, ReZeroComponent::new);
        registry.registerForPlayers(RegulusComponent.KEY, RegulusComponent::new);
        registry.registerForPlayers(RemComponent.KEY, RemComponent::new);
        registry.registerForPlayers(RoomComponents.KEY, RoomComponents::new);
        registry.registerForPlayers(ScavengerComponent.KEY, ScavengerComponent::new);
        registry.registerForPlayers(Scp049Component.KEY, Scp049Component::new);
        registry.registerForPlayers(SerialKillerComponent.KEY, SerialKillerComponent::new);
        registry.registerForPlayers(SkeletonComponent.KEY, SkeletonComponent::new);
        registry.registerForPlayers(SubaruComponent.KEY, SubaruComponent::new);
        registry.registerForPlayers(SubaruIfComponent.KEY, SubaruIfComponent::new);
        // Registered even when the waygetter mod is absent and the caretaker role is null, so
        // every player carries this component either way.
        registry.registerForPlayers(TattletailCaretakerComponent.KEY, TattletailCaretakerComponent::new);
        registry.registerForPlayers(WandererComponent.KEY, WandererComponent::new);
        registry.registerForPlayers(WonderOfUComponent.KEY, WonderOfUComponent::new);
    }

    /**
     * Each world gets its own instance of these six, so the showdown, gambler and room state held
     * here is per dimension, not shared across the server.
     */
    @Override
    public void registerWorldComponentFactories(@NotNull WorldComponentFactoryRegistry registry) {
        registry.register(CustomWinnerWorldComponent.KEY, CustomWinnerWorldComponent::new);
        // Built with its world, which its sync() passes to KEY.sync.
        registry.register(FatedShowdownWorldComponent.KEY, FatedShowdownWorldComponent::new);
        registry.register(GamblerWorldComponent.KEY, GamblerWorldComponent::new);
        registry.register(RoomWorldComponent.KEY, RoomWorldComponent::new);
        registry.register(SpringtrapWorldComponent.KEY, SpringtrapWorldComponent::new);
        registry.register(TattletailWorldComponent.KEY, TattletailWorldComponent::new);
    }
}
