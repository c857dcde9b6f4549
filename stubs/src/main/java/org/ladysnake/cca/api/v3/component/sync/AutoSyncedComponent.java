// Stand-in for Cardinal Components' AutoSyncedComponent (not served by any registry): a component whose data KEY.sync copies to the client.
package org.ladysnake.cca.api.v3.component.sync;

import net.minecraft.class_3222;
import org.ladysnake.cca.api.v3.component.Component;

public interface AutoSyncedComponent extends Component {
    /** Whether this player's client gets the data; every player by default. */
    default boolean shouldSyncWith(class_3222 player) {
        return true;
    }
}
