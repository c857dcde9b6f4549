// Stand-in for Cardinal Components' ComponentKey (not served by any registry): finds or makes a provider's component from the factory registered for its class; sync copies it to the client's copy.
package org.ladysnake.cca.api.v3.component;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.internal.CcaHost;

public final class ComponentKey<C extends Component> {
    private final class_2960 id;
    private final Class<C> componentClass;
    private final Map<Class<?>, ComponentFactory<Object, ? extends C>> factories = new LinkedHashMap<>();
    private final Map<Class<?>, RespawnCopyStrategy<? super C>> respawnStrategies = new LinkedHashMap<>();
    /** The components made so far, per provider object (server side, or client-side providers on the client). */
    private final Map<Object, C> components = new IdentityHashMap<>();
    /** The client's copies of server providers' components, filled by {@link #sync}. */
    private final Map<Object, C> clientCopies = new IdentityHashMap<>();

    ComponentKey(class_2960 id, Class<C> componentClass) {
        this.id = id;
        this.componentClass = componentClass;
    }

    public class_2960 getId() {
        return id;
    }

    public Class<C> getComponentClass() {
        return componentClass;
    }

    /** Registers the factory for providers of the class and its subclasses (called by the factory registries). */
    @SuppressWarnings("unchecked")
    public synchronized void registerFactory(Class<?> providerClass, ComponentFactory<?, ? extends C> factory, RespawnCopyStrategy<? super C> respawn) {
        if (factories.putIfAbsent(providerClass, (ComponentFactory<Object, ? extends C>) factory) != null) {
            throw new IllegalStateException("Duplicate factory for component " + id + " on " + providerClass.getName());
        }
        if (respawn != null) respawnStrategies.put(providerClass, respawn);
    }

    private <V> V lookup(Map<Class<?>, V> map, Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            V value = map.get(c);
            if (value != null) return value;
        }
        return null;
    }

    private synchronized C getOrCreate(Map<Object, C> store, Object provider) {
        C component = store.get(provider);
        if (component == null) {
            ComponentFactory<Object, ? extends C> factory = lookup(factories, provider.getClass());
            if (factory == null) {
                throw new NoSuchElementException(id + " is not available on " + provider + ": no factory registered for "
                        + provider.getClass().getName());
            }
            component = factory.createComponent(provider);
            store.put(provider, component);
        }
        return component;
    }

    /** The provider's component, made on first use; throws when no factory is registered for the provider's class. */
    public C get(Object provider) {
        return getOrCreate(provider != null && CcaHost.clientSide.test(provider) ? clientCopies : components, provider);
    }

    public Optional<C> maybeGet(Object provider) {
        return isProvidedBy(provider) ? Optional.of(get(provider)) : Optional.empty();
    }

    public synchronized boolean isProvidedBy(Object provider) {
        return provider != null && lookup(factories, provider.getClass()) != null;
    }

    /** Copies the component's data to the local client's copy through writeToNbt/readFromNbt, when it syncs with that player. */
    public void sync(Object provider) {
        C component = get(provider);
        class_3222 viewer = LocalNetworking.localPlayer();
        if (!(component instanceof AutoSyncedComponent synced) || viewer == null || !synced.shouldSyncWith(viewer)) return;
        Object clientProvider = CcaHost.clientCounterpart.apply(provider);
        if (clientProvider == null) return;
        C copy = getOrCreate(clientCopies, clientProvider);
        class_2487 tag = new class_2487();
        component.writeToNbt(tag, CcaHost.registries);
        copy.readFromNbt(tag, CcaHost.registries);
    }

    /** The client's copy of the provider's component as last synced, or null. */
    public synchronized C getClientCopy(Object provider) {
        return clientCopies.get(CcaHost.clientCounterpart.apply(provider));
    }

    /** Snapshot of the components made so far: the server's, or the client's copies. */
    public synchronized List<C> created(boolean client) {
        return new ArrayList<>((client ? clientCopies : components).values());
    }

    /** Drops the provider's components (the provider left the game). */
    public synchronized void remove(Object provider) {
        components.remove(provider);
        clientCopies.remove(provider);
    }

    /** A player respawned as a new object: applies the strategy registered for the old one's class. */
    public void copyForRespawn(Object from, Object to, boolean lossless, boolean keepInventory) {
        C old;
        RespawnCopyStrategy<? super C> strategy;
        synchronized (this) {
            old = components.get(from);
            strategy = lookup(respawnStrategies, from.getClass());
        }
        if (old != null && strategy != null) strategy.copyForRespawn(old, get(to), CcaHost.registries, lossless, keepInventory, true);
    }

    @Override
    public String toString() {
        return "ComponentKey[" + id + "]";
    }
}
