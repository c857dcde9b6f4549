// Stand-in for StarRailExpress's round text renderer (not served by any registry): plays the win or lose piano when a round result arrives.
package io.wifi.starrailexpress.client.gui;

import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.index.TMMSounds;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public final class RoundTextRenderer {
    private static GameUtils.WinStatus shown = GameUtils.WinStatus.NONE;

    private RoundTextRenderer() {}

    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        SREGameRoundEndComponent result = SREGameRoundEndComponent.KEY.get(client.field_1687);
        GameUtils.WinStatus status = result.getWinStatus();
        if (status == shown) return;
        shown = status;
        if (status == GameUtils.WinStatus.NONE) return;
        class_3414 sound = result.didWin(client.field_1724.method_5667()) ? TMMSounds.UI_PIANO_WIN : TMMSounds.UI_PIANO_LOSE;
        client.method_1483().method_4873(class_1109.method_4757(sound, 1.0F, 1.0F));
    }
}
