// Stand-in for Minecraft's PlayerListEntry (not served by any registry): one player in the tab list: profile, game mode, skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile field_3741;
    private class_1934 gameMode;
    private final class_8685 skin;

    public class_640(GameProfile profile, class_1934 gameMode) {
        this.field_3741 = profile;
        this.gameMode = gameMode;
        boolean slim = (profile.getId().hashCode() & 1) == 1;
        this.skin = new class_8685(class_2960.method_60656(slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"), null, null, null,
                slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, true);
    }

    public GameProfile method_2966() { return field_3741; }
    public class_1934 method_2958() { return gameMode; }
    void setGameMode(class_1934 gameMode) { this.gameMode = gameMode; }
    public class_8685 method_52810() { return skin; }
}
