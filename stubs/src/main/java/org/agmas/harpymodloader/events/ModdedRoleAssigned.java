// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.events.ModdedRoleAssigned
package org.agmas.harpymodloader.events;

public class ModdedRoleAssigned {
}
