// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.modded_murder.ModdedMurderGameMode
package org.agmas.harpymodloader.modded_murder;

public class ModdedMurderGameMode {
}
