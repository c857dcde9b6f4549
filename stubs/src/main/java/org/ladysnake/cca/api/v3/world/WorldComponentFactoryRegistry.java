// Stand-in for Cardinal Components' WorldComponentFactoryRegistry (not served by any registry): world initializers register their factories through it.
package org.ladysnake.cca.api.v3.world;

import net.minecraft.class_1937;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentFactory;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface WorldComponentFactoryRegistry {
    /** For every world. */
    <C extends Component> void register(ComponentKey<? super C> key, ComponentFactory<class_1937, C> factory);
}
