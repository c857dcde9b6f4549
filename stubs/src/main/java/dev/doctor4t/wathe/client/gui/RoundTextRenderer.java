// Stand-in for wathe's RoundTextRenderer (not served by any registry): counts down and draws the round-end texts on the HUD.
package dev.doctor4t.wathe.client.gui;

import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheSounds;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

public class RoundTextRenderer {
    private static int endTime;
    private static GameFunctions.WinStatus shownStatus = GameFunctions.WinStatus.NONE;

    /** Starts the end display (with its win or lose tune) when a round result arrives, then counts it down. */
    public static void tick() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        GameRoundEndComponent roundEnd = GameRoundEndComponent.KEY.get(player.method_37908());
        GameFunctions.WinStatus status = roundEnd.getWinStatus();
        if (status != shownStatus) {
            shownStatus = status;
            if (status != GameFunctions.WinStatus.NONE) {
                endTime = 200;
                player.method_56078(roundEnd.didWin(player.method_5667()) ? WatheSounds.UI_PIANO_WIN : WatheSounds.UI_PIANO_LOSE);
            }
        } else if (endTime > 0) {
            endTime--;
        }
    }

    public static void renderHud(class_327 textRenderer, class_746 player, class_332 context) {
        if (endTime <= 0) return;
        GameRoundEndComponent roundEnd = GameRoundEndComponent.KEY.get(player.method_37908());
        GameFunctions.WinStatus status = roundEnd.getWinStatus();
        if (status == GameFunctions.WinStatus.NONE) return;
        RoleAnnouncementTexts.RoleAnnouncementText own = RoleAnnouncementTexts.CIVILIAN;
        for (GameRoundEndComponent.RoundEndData data : roundEnd.getPlayers())
            if (data.player().getId().equals(player.method_5667())) own = data.role();
        int centerX = context.method_51421() / 2, centerY = context.method_51443() / 2;
        class_2561 title = class_2561.method_43471(roundEnd.didWin(player.method_5667()) ? "game.win" : "game.lose");
        class_2561 passengers = class_2561.method_43471("game.end.passengers");
        class_2561 killers = class_2561.method_43471("game.end.killers");
        class_2561 message = class_2561.method_43471("game.win.message." + status.name().toLowerCase());
        class_2561 endText = own.getEndText(status, message);
        context.method_27535(textRenderer, title, centerX - textRenderer.method_27525(title) / 2, centerY - 40, 0xFFFFFF);
        context.method_27535(textRenderer, passengers, centerX - 96, centerY - 8, 0xFFFFFF);
        context.method_27535(textRenderer, killers, centerX + 38, centerY - 8, 0xFFFFFF);
        context.method_27535(textRenderer, message, centerX - textRenderer.method_27525(message) / 2, centerY - 56, 0xFFFFFF);
        context.method_27535(textRenderer, endText, centerX - textRenderer.method_27525(endText) / 2, centerY - 24, 0xFFFFFF);
    }
}
