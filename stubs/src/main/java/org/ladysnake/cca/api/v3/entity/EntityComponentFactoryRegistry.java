// Stand-in for Cardinal Components' EntityComponentFactoryRegistry (not served by any registry): entity initializers register their factories through it.
package org.ladysnake.cca.api.v3.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentFactory;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface EntityComponentFactoryRegistry {
    /** For entities of the class and its subclasses. */
    <C extends Component, E extends class_1297> void registerFor(Class<E> target, ComponentKey<? super C> key, ComponentFactory<E, C> factory);

    <C extends Component> void registerForPlayers(ComponentKey<? super C> key, ComponentFactory<class_1657, C> factory, RespawnCopyStrategy<? super C> respawnStrategy);

    default <C extends Component> void registerForPlayers(ComponentKey<? super C> key, ComponentFactory<class_1657, C> factory) {
        registerForPlayers(key, factory, RespawnCopyStrategy.LOSSLESS_ONLY);
    }

    <C extends Component, E extends class_1297> Registration<C, E> beginRegistration(Class<E> target, ComponentKey<C> key);

    /**
     * This builder takes only a respawn strategy before end; the library's registration also
     * accepts a class filter and an implementation class.
     */
    interface Registration<C extends Component, E extends class_1297> {
        Registration<C, E> respawnStrategy(RespawnCopyStrategy<? super C> strategy);

        void end(ComponentFactory<E, ? extends C> factory);
    }
}
