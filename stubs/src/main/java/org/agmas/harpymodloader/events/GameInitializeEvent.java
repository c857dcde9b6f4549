// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.events.GameInitializeEvent
package org.agmas.harpymodloader.events;

public class GameInitializeEvent {
}
