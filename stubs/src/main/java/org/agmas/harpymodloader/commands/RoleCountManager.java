// Stand-in for harpymodloader's RoleCountManager (not served by any registry): how many killers and vigilantes a round of n players gets.
package org.agmas.harpymodloader.commands;

public class RoleCountManager {
    public static int getKillerCount(int players) { return Math.max(1, players / 5); }
    public static int getVigilanteCount(int players) { return players / 5; }
}
