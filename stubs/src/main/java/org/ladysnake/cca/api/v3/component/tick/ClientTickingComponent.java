// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.component.tick.ClientTickingComponent
package org.ladysnake.cca.api.v3.component.tick;

public interface ClientTickingComponent {
}
