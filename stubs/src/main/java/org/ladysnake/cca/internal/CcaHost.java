// Stand-in for Cardinal Components' host-side wiring (not served by any registry): runs the cardinal-components initializers, ticks the components made, and holds the client-side hooks the launcher sets.
package org.ladysnake.cca.internal;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentFactory;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.tick.ClientTickingComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.world.WorldComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.world.WorldComponentInitializer;

public final class CcaHost {
    /** True for providers that live on the client: client worlds and the entities in them. */
    public static volatile Predicate<Object> clientSide = provider -> provider instanceof class_1937 world ? world.field_9236
            : provider instanceof class_1297 entity && entity.method_37908() != null && entity.method_37908().field_9236;
    /** The client's object for a server provider, or null when the client has none: its world, or its entity with the same UUID. */
    public static volatile UnaryOperator<Object> clientCounterpart = CcaHost::onClient;
    /** The registry lookup handed to readFromNbt/writeToNbt. */
    public static volatile class_7225.class_7874 registries;

    private CcaHost() {
    }

    private static Object onClient(Object provider) {
        class_310 client = class_310.method_1551();
        class_638 world = client == null ? null : client.field_1687;
        if (world == null) return null;
        if (provider instanceof class_1937) return world;
        if (provider instanceof class_1657 player) return world.method_18470(player.method_5667());
        if (provider instanceof class_1297 entity) {
            class_1297 mirror = world.method_8469(entity.method_5628());
            return mirror != null && mirror.method_5667().equals(entity.method_5667()) ? mirror : null;
        }
        return provider;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(ComponentKey key, Class<?> target, ComponentFactory<?, ?> factory, RespawnCopyStrategy<?> respawn) {
        key.registerFactory(target, Objects.requireNonNull(factory, "factory"), respawn);
    }

    public static final EntityComponentFactoryRegistry ENTITIES = new EntityComponentFactoryRegistry() {
        @Override
        public <C extends Component, E extends class_1297> void registerFor(Class<E> target, ComponentKey<? super C> key, ComponentFactory<E, C> factory) {
            register(key, target, factory, null);
        }

        @Override
        public <C extends Component> void registerForPlayers(ComponentKey<? super C> key, ComponentFactory<class_1657, C> factory, RespawnCopyStrategy<? super C> strategy) {
            register(key, class_1657.class, factory, strategy);
        }

        @Override
        public <C extends Component, E extends class_1297> Registration<C, E> beginRegistration(Class<E> target, ComponentKey<C> key) {
            return new Registration<>() {
                private RespawnCopyStrategy<? super C> strategy;

                @Override
                public Registration<C, E> respawnStrategy(RespawnCopyStrategy<? super C> respawn) {
                    this.strategy = respawn;
                    return this;
                }

                @Override
                public void end(ComponentFactory<E, ? extends C> factory) {
                    register(key, target, factory, strategy);
                }
            };
        }
    };

    public static final WorldComponentFactoryRegistry WORLDS = new WorldComponentFactoryRegistry() {
        @Override
        public <C extends Component> void register(ComponentKey<? super C> key, ComponentFactory<class_1937, C> factory) {
            CcaHost.register(key, class_1937.class, factory, null);
        }
    };

    /** Runs one cardinal-components entrypoint, as the library does at start. */
    public static void runInitializer(Object initializer) {
        if (initializer instanceof EntityComponentInitializer entities) entities.registerEntityComponentFactories(ENTITIES);
        if (initializer instanceof WorldComponentInitializer worlds) worlds.registerWorldComponentFactories(WORLDS);
    }

    /** One server tick: every server-ticking component made so far. */
    public static void tickServer() {
        for (ComponentKey<?> key : ComponentRegistry.keys()) {
            for (Component component : key.created(false)) {
                if (component instanceof ServerTickingComponent ticking) ticking.serverTick();
            }
        }
    }

    /** One client tick: every client-ticking component on the client. */
    public static void tickClient() {
        for (ComponentKey<?> key : ComponentRegistry.keys()) {
            for (Component component : key.created(true)) {
                if (component instanceof ClientTickingComponent ticking) ticking.clientTick();
            }
        }
    }

    /** The provider left the game: its components go with it. */
    public static void remove(Object provider) {
        for (ComponentKey<?> key : ComponentRegistry.keys()) key.remove(provider);
    }

    /** A player respawned as a new object: each key copies by its respawn strategy. */
    public static void respawn(Object from, Object to, boolean lossless, boolean keepInventory) {
        for (ComponentKey<?> key : ComponentRegistry.keys()) key.copyForRespawn(from, to, lossless, keepInventory);
    }
}
