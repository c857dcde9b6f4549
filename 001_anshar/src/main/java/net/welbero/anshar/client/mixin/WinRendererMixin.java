/*
 * Client mixin into Wathe's round-end text renderer. After the HUD is drawn, it overlays small
 * exact role names for anshar roles at the same spots where players are laid out by role group.
 * While a WelberoWin status is set on the round-end component, it swaps the win status, end text
 * and win message key. It also routes the end-of-round piano sounds in tick through
 * SubaruWinMusic. The shadowed endTime and the WelberoWin state of GameRoundEndComponent are
 * shared across these injections.
 */
package net.welbero.anshar.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheGameModes;
import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts;
import dev.doctor4t.wathe.client.gui.RoundTextRenderer;
import dev.doctor4t.wathe.game.GameFunctions;

import net.welbero.anshar.WelberoWin;
import net.welbero.anshar.client.SubaruWinMusic;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_746;

import org.agmas.harpymodloader.Harpymodloader;
import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(RoundTextRenderer.class)
public class WinRendererMixin {
    /**
     * Shadowed end-screen countdown. The overlay draws only while it is strictly between 0 and
     * 120.
     */
    @Shadow
    private static int endTime;

    @Inject(method = "renderHud", at = @At("TAIL"))
    private static void anshar$renderExactRoleNames(class_327 textRenderer, class_746 player, class_332 context, CallbackInfo ci) {
        if (endTime <= 0 || endTime >= 120 || player.method_37908() == null) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        GameRoundEndComponent roundEnd = GameRoundEndComponent.KEY.get(player.method_37908());
        // Names are drawn only after a round has ended with a result; while the game is running,
        // or when the status is NONE, nothing is overlaid.
        if (game.isRunning() || roundEnd.getWinStatus() == GameFunctions.WinStatus.NONE) {
            return;
        }

        int centerX = context.method_51421() / 2;
        int centerY = context.method_51443() / 2;

        // Loose Ends puts every player in one grid of six columns 24 pixels apart. For example,
        // index 7 is column 1, row 1, at centerX - 36, centerY + 29.
        if (game.getGameMode() == WatheGameModes.LOOSE_ENDS) {
            for (int index = 0; index < roundEnd.getPlayers().size(); index++) {
                GameRoundEndComponent.RoundEndData data = roundEnd.getPlayers().get(index);
                anshar$drawExactRoleName(context, textRenderer, game, data, centerX - 60 + index % 6 * 24, centerY + 5 + index / 6 * 24);
            }
            return;
        }

        // Starting at 1 makes vigilanteTotal / 2 round the vigilante row count up. Three
        // vigilantes give 4 / 2 = 2 rows, so killers start at centerY + 69; two vigilantes give 1
        // row and killers start at centerY + 45.
        int vigilanteTotal = 1;
        for (GameRoundEndComponent.RoundEndData data : roundEnd.getPlayers()) {
            if (data.role() == RoleAnnouncementTexts.VIGILANTE) {
                vigilanteTotal++;
            }
        }

        int civilianIndex = 0;
        int vigilanteIndex = 0;
        int killerIndex = 0;
        for (GameRoundEndComponent.RoundEndData data : roundEnd.getPlayers()) {
            RoleAnnouncementTexts.RoleAnnouncementText layoutRole = data.role();
            int x;
            int y;
            // Civilians fill four columns on the left. Vigilantes and killers share the two right
            // columns, with killers stacked below the vigilante rows. Players with any other
            // announcement text get no label.
            if (layoutRole == RoleAnnouncementTexts.CIVILIAN) {
                x = centerX - 96 + civilianIndex % 4 * 24;
                y = centerY + 5 + civilianIndex / 4 * 24;
                civilianIndex++;
            } else if (layoutRole == RoleAnnouncementTexts.VIGILANTE) {
                x = centerX + 38 + vigilanteIndex % 2 * 24;
                y = centerY + 5 + vigilanteIndex / 2 * 24;
                vigilanteIndex++;
            } else if (layoutRole == RoleAnnouncementTexts.KILLER) {
                x = centerX + 38 + killerIndex % 2 * 24;
                y = centerY + 21 + 24 * (vigilanteTotal / 2) + killerIndex / 2 * 24;
                killerIndex++;
            } else {
                continue;
            }
            anshar$drawExactRoleName(context, textRenderer, game, data, x, y);
        }
    }

    @Unique
    private static void anshar$drawExactRoleName(class_332 context, class_327 textRenderer, GameWorldComponent game, GameRoundEndComponent.RoundEndData data, int centerX, int y) {
        Role exactRole = game.getRole(data.player().getId());
        if (exactRole == null || !"anshar".equals(exactRole.identifier().method_12836()) || Harpymodloader.autogeneratedAnnouncements == null) {
            return;
        }

        RoleAnnouncementTexts.RoleAnnouncementText announcement = Harpymodloader.autogeneratedAnnouncements.get(exactRole);
        if (announcement == null) {
            return;
        }
        class_2561 roleName = announcement.roleText;
        int textWidth = textRenderer.method_27525(roleName);
        // Guards the division below against a zero width.
        if (textWidth <= 0) {
            return;
        }

        // Shrinks the name to fit about 22 pixels, never above 0.6. A width of 55 gives 0.4 (22
        // px), and a width of 20 is capped at 0.6 (12 px).
        float scale = Math.min(0.6F, 22.0F / textWidth);
        // Dead players are drawn grey, while living ones use the announcement colour with alpha
        // forced to opaque.
        int color = data.wasDead() ? 0xFF888888 : 0xFF000000 | announcement.colour;
        // The push, translate, scale and pop keep the scaling local to this label. Drawing at
        // -textWidth / 2 in scaled space centres the text on centerX.
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27535(textRenderer, roleName, -textWidth / 2, 0, color);
        context.method_51448().method_22909();
    }

    /**
     * This affects only the first getEndText call. SUBARU is checked first and maps to PASSENGERS,
     * and any other Welbero win maps to LOOSE_END. With no Welbero win, the status passes through
     * unchanged.
     */
    @ModifyArg(method = "renderHud", at = @At(value = "INVOKE", target = "Ldev/doctor4t/wathe/client/gui/RoleAnnouncementTexts$RoleAnnouncementText;getEndText(Ldev/doctor4t/wathe/game/GameFunctions$WinStatus;Lnet/minecraft/class_2561;)Lnet/minecraft/class_2561;", ordinal = 0),
            index = 0
    )
    private static @NotNull GameFunctions.WinStatus modifyEndTextKeyArg(@NotNull GameFunctions.WinStatus status) {
        // Reads the round-end component from the client's world. Without a world, the status
        // passes through as given.
        class_1937 world = class_310.method_1551().field_1687;
        if (world != null) {
            GameRoundEndComponent game = GameRoundEndComponent.KEY.get(world);
            if (game instanceof WelberoWin welberoWin) {
                if(welberoWin.getWelberoWin() == WelberoWin.WinStatus.SUBARU)
                    return GameFunctions.WinStatus.PASSENGERS;
                if (welberoWin.getWelberoWin() != WelberoWin.WinStatus.NONE)
                    return GameFunctions.WinStatus.LOOSE_END;
            }
        }
        return status;
    }

    /**
     * Replaces endText just before the fourth method_27535 call, so only that drawn line changes.
     * A SUBARU win gives the key game.win.subaru, styled with the formatting that
     * class_124.method_533 returns for its colour.
     */
    @ModifyVariable(method = "renderHud", at = @At(value = "INVOKE",  target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)I",  ordinal = 3), name = "endText")
    private static class_2561 modifyEndText(class_2561 originalEndText, @Local(name = "roundEnd") GameRoundEndComponent roundEnd) {
        if (roundEnd instanceof WelberoWin welberoWin) {
            if (welberoWin.getWelberoWin() != WelberoWin.WinStatus.NONE) {
                WelberoWin.WinStatus welberoWinStatus = welberoWin.getWelberoWin();
                if (welberoWinStatus != WelberoWin.WinStatus.NONE) {
                    return class_2561.method_43471("game.win." + welberoWinStatus.name().toLowerCase()).method_27692(class_124.method_533(welberoWin.getWelberoWin().getColor()));
                }
            }
        }
        return originalEndText;
    }

    /**
     * While an Welbero win is set, the fourth translation key becomes "game.win.message." plus the
     * lower-case status name.
     */
    @ModifyArg(method = "renderHud", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2561;method_43471(Ljava/lang/String;)Lnet/minecraft/class_5250;", ordinal = 3),
            index = 0)
    private static String modifyWinMessageKeyArg(String key, @Local(name = "roundEnd") GameRoundEndComponent roundEnd) {
        if (roundEnd instanceof WelberoWin welberoWin) {
            WelberoWin.WinStatus welberoWinStatus = welberoWin.getWelberoWin();
            if (welberoWinStatus != WelberoWin.WinStatus.NONE) {
                // For example, SUBARU yields game.win.message.subaru.
                return "game.win.message." + welberoWinStatus.name().toLowerCase();
            }
        }

        return key;
    }

    /**
     * Both piano cues read in tick, win and lose, go through the same helper, which receives the
     * sound Wathe would otherwise play.
     */
    @ModifyExpressionValue(method = "tick", at = @At(value = "FIELD", target = "Ldev/doctor4t/wathe/index/WatheSounds;UI_PIANO_WIN:Lnet/minecraft/class_3414;"))
    private static class_3414 anshar$replaceWatheVictoryMusic(class_3414 original) {
        return SubaruWinMusic.replaceWatheEndSound(original);
    }

    /**
     * The lose cue is routed the same way, so the helper sees whichever cue tick picked.
     */
    @ModifyExpressionValue(method = "tick", at = @At(value = "FIELD", target = "Ldev/doctor4t/wathe/index/WatheSounds;UI_PIANO_LOSE:Lnet/minecraft/class_3414;"))
    private static class_3414 anshar$replaceWatheDefeatMusicForSubaruVictory(class_3414 original) {
        return SubaruWinMusic.replaceWatheEndSound(original);
    }
}
