// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.events.OnGamePlayerRolesConfirm
package org.agmas.harpymodloader.events;

public class OnGamePlayerRolesConfirm {
}
