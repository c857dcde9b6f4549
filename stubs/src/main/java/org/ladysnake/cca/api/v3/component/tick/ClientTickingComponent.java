// Stand-in for Cardinal Components' ClientTickingComponent (not served by any registry): the client's copy is ticked on every client tick.
package org.ladysnake.cca.api.v3.component.tick;

import org.ladysnake.cca.api.v3.component.Component;

public interface ClientTickingComponent extends Component {
    void clientTick();
}
