/*
 * Hooks four GameFunctions steps of a round. The tail of resetPlayer resets fourteen per-player
 * role components and drops one status effect. The tail of startGame clears round state in
 * services and world components once the game is STARTING. tryResetTrain first loads the chunks of
 * the reset template and of its pasted copy, and finalizeGame removes leftover entities and stops
 * the fated showdown before roles are cleared.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.api.GameMode;
import dev.doctor4t.wathe.api.MapEffect;
import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.MapVariablesWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.List;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.WelberoWin;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.LawlietInvestigation;
import net.welbero.anshar.ProjectJjkBridge;
import net.welbero.anshar.SubaruService;
import net.welbero.anshar.component.ArmsDealerComponent;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SkeletonComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.entity.AirdropEntity;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1685;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameFunctions.class)
public class ResetMixin {
    @Inject(method = "resetPlayer", at = @At("TAIL"))
    private static void reset(class_3222 player, CallbackInfo ci) {
        SerialKillerComponent.KEY.get(player).reset();
        PriestessComponent.KEY.get(player).reset();
        LawlietComponent.KEY.get(player).reset();
        Scp049Component.KEY.get(player).reset();
        SkeletonComponent.KEY.get(player).reset();
        PresidentComponent.KEY.get(player).reset();
        WandererComponent.KEY.get(player).reset();
        ArmsDealerComponent.KEY.get(player).reset();
        WonderOfUComponent.KEY.get(player).reset();
        SubaruComponent.KEY.get(player).reset();
        RemComponent.KEY.get(player).reset();
        KiraComponent.KEY.get(player).reset();
        RegulusComponent.KEY.get(player).reset();
        JujutsuPlayerComponent.KEY.get(player).reset();
        // The effect is removed only if the player currently has it.
        if (player.method_6059(class_1294.field_5912)) player.method_6016(class_1294.field_5912);
    }

    @Inject(method = "startGame", at = @At("TAIL"))
    private static void anshar$clearPreviousRound(class_3218 world, GameMode gameMode, MapEffect mapEffect, int resetTime, CallbackInfo ci) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        // If startGame ends without the status STARTING, nothing from the previous round is
        // cleared.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.STARTING) return;
        SubaruService.resetTimeline(world.method_8503());
        KiraService.resetRound(world.method_8503());
        LawlietInvestigation.resetRound(world.method_8503());
        ProjectJjkBridge.rollback(world.method_8503(), "round_reset");
        FatedShowdownWorldComponent.KEY.get(world).resetRound();
        GameRoundEndComponent roundEnd = GameRoundEndComponent.KEY.get(world);
        // The Welbero win is reset only when the round end component implements WelberoWin; the
        // end data is cleared to an empty list and NONE in either case.
        if (roundEnd instanceof WelberoWin welberoWin) welberoWin.setWelberoWin(WelberoWin.WinStatus.NONE);
        roundEnd.setRoundEndData(List.of(), GameFunctions.WinStatus.NONE);
    }

    // Makes sure the chunks of the reset template and its paste target are loaded before the train is reset
    @Inject(method = "tryResetTrain", at = @At("HEAD"))
    private static void anshar$loadTrainResetChunks(class_3218 world, CallbackInfoReturnable<Boolean> cir) {
        // Runs only for the world returned by method_30002 on its server; other worlds return at
        // once.
        if (world.method_8503().method_30002() != world) return;
        MapVariablesWorldComponent map = MapVariablesWorldComponent.KEY.get(world);
        class_238 templateArea = map.getResetTemplateArea();
        class_2382 pasteOffset = map.getResetPasteOffset();
        // If either map variable is unset, no chunks are loaded and the hook does nothing.
        if (templateArea == null || pasteOffset == null) return;
        anshar$loadChunks(world, templateArea);
        // The second area is the template shifted by the paste offset, which is where the copy
        // lands.
        anshar$loadChunks(world, templateArea.method_989(pasteOffset.method_10263(), pasteOffset.method_10264(), pasteOffset.method_10260()));
    }

    @Unique
    private static void anshar$loadChunks(class_3218 world, class_238 area) {
        int minChunkX = class_4076.method_42615(area.field_1323);
        int maxChunkX = class_4076.method_42615(area.field_1320);
        int minChunkZ = class_4076.method_42615(area.field_1321);
        int maxChunkZ = class_4076.method_42615(area.field_1324);
        // Both loops include their end values. Corners in chunks 2 and 4 on X and chunk 0 on Z
        // load three chunks, and an area inside one chunk loads exactly one.
        for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX)
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) world.method_8497(chunkX, chunkZ);
    }

    @Inject(method = "finalizeGame", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_18456()Ljava/util/List;"))
    private static void resetAdd(class_3218 world, CallbackInfo ci) {
        // The a -> true filter takes every AnEntities.AIRDROP entity in the world and passes each
        // to method_31472; the second loop does the same for class_1299.field_6127.
        for (AirdropEntity e : world.method_18198(AnEntities.AIRDROP, a -> true))
            e.method_31472();
        for (class_1685 e : world.method_18198(class_1299.field_6127, a -> true))
            e.method_31472();
    }

    /**
     * Injected just before clearRoleMap, so roles are still assigned while
     * FatedShowdownService.stop runs with false and the reason "round_finalized".
     */
    @Inject(method = "finalizeGame", at = @At(value = "INVOKE", target = "Ldev/doctor4t/wathe/cca/GameWorldComponent;clearRoleMap()V"))
    private static void finalize(class_3218 world, CallbackInfo ci) {
        FatedShowdownService.stop(world, false, "round_finalized");

        GameRoundEndComponent gameRoundEndComponent = GameRoundEndComponent.KEY.get(world);
        // Same WelberoWin reset as at round start, applied only when the component implements it.
        if (gameRoundEndComponent instanceof WelberoWin welberoWin) welberoWin.setWelberoWin(WelberoWin.WinStatus.NONE);
    }
}
