/*
 * Hooks the round-end text renderer's tick so that each read of the piano win or piano lose sound
 * field is passed through SubaruWinMusic.replaceWatheEndSound. The renderer then uses whatever
 * that method returns in place of the field value.
 */
package net.welbero.anshar.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.welbero.anshar.client.SubaruWinMusic;
import net.minecraft.class_3414;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "io.wifi.starrailexpress.client.gui.RoundTextRenderer")
public class SreSubaruWinMusicMixin {
	@ModifyExpressionValue(method = "tick", at = {
			@At(value = "FIELD", target = "Lio/wifi/starrailexpress/index/TMMSounds;UI_PIANO_WIN:Lnet/minecraft/class_3414;"),
			@At(value = "FIELD", target = "Lio/wifi/starrailexpress/index/TMMSounds;UI_PIANO_LOSE:Lnet/minecraft/class_3414;")
	})
	private static class_3414 anshar$replaceMusic(class_3414 original) {
		return SubaruWinMusic.replaceWatheEndSound(original);
	}
}
