package net.welbero.anshar.client;

import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.WelberoWin;
import net.welbero.anshar.Anshar;
import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Client-only playback strategy: replace only the victory theme when Subaru wins.
 */
@Environment(EnvType.CLIENT)
public final class SubaruWinMusic {

    /**
     * Set when the replacement theme is handed out. The tick handler reads it to stop the theme
     * once and then clear it.
     */
    private static boolean replacementPlaying;

    private SubaruWinMusic() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(SubaruWinMusic::tick);
    }

    /**
     * @return the original sound for normal victories, or Anshar's own theme for Subaru's win
     */
    public static class_3414 replaceWatheEndSound(class_3414 original) {
        // With no world loaded there is no round state to check, so the original sound is kept.
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return original;
        }
        if (!isSubaruVictory(client.field_1687)) {
            return original;
        }
        // Stop the music tracker and any earlier copy of the Subaru theme before the replacement starts.
        client.method_1538().method_4859();
        client.method_1483().method_4875(Anshar.id("subaru_win_bgm"), null);
        // Without this flag the tick handler would never stop the replacement when the Subaru win
        // ends.
        replacementPlaying = true;
        return AnsharSounds.SUBARU_WIN_BGM;
    }

    /**
     * Does nothing unless the replacement is playing. Once the world is gone or the win no longer
     * counts as Subaru's, it stops the theme by id and clears the flag, so it stops at most once
     * per replacement.
     */
    private static void tick(class_310 client) {
        if (!replacementPlaying) {
            return;
        }

        // Stop the replacement once the Subaru victory no longer applies.
        if (client.field_1687 == null || !isSubaruVictory(client.field_1687)) {
            client.method_1483().method_4875(Anshar.id("subaru_win_bgm"), null);
            replacementPlaying = false;
        }
    }

    /**
     * A Subaru status from WelberoWin counts directly. Otherwise the round must have a status other
     * than NONE, and a player with the Subaru role must be among those who won. Under
     * StarRailExpress (SreSubaruWinMusicMixin) the same is read through the bridge.
     */
    private static boolean isSubaruVictory(class_1937 world) {
        if (AnsharPlatform.isStarRailExpress()) {
            GameBridge bridge = AnsharBridge.require();
            return bridge.getWinStatus(world) != BridgeWinStatus.NONE && bridge.world(world)
                    .getAllWithRole(AnsharRolesBridge.SUBARU).stream().anyMatch(uuid -> bridge.didWin(world, uuid));
        }
        GameRoundEndComponent component = GameRoundEndComponent.KEY.get(world);
        if (component instanceof WelberoWin welberoWin && welberoWin.getWelberoWin() == WelberoWin.WinStatus.SUBARU) {
            return true;
        }
        if (component.getWinStatus() == GameFunctions.WinStatus.NONE) {
            return false;
        }

        // Otherwise look for a Subaru player among the winners.
        GameWorldComponent gameWorld = GameWorldComponent.KEY.get(world);
        return component.getPlayers().stream().anyMatch(player ->
                gameWorld.getRole(player.player().getId()) == WelberoRoles.Subaru && component.didWin(player.player().getId()));
    }
}
