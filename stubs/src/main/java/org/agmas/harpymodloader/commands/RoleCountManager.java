// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.commands.RoleCountManager
package org.agmas.harpymodloader.commands;

public class RoleCountManager {
}
