// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.events.ModdedRoleRemoved
package org.agmas.harpymodloader.events;

public class ModdedRoleRemoved {
}
