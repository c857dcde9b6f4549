// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.commands.argument.RoleArgumentType
package org.agmas.harpymodloader.commands.argument;

public class RoleArgumentType {
}
