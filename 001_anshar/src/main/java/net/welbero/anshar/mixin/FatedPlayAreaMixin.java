/*
 * Lets showdown participants leave the game's play box. limitPlayerToBox is cancelled only when
 * all three hold: the config flag enable_showdown_full_map is set, the player is a
 * FatedShowdownService participant, and the world's showdown component reports JJK linkage active.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.game.GameFunctions;

import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_238;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameFunctions.class)
public class FatedPlayAreaMixin {
    @Inject(method = "limitPlayerToBox", at = @At("HEAD"), cancellable = true)
    private static void anshar$allowFullMapShowdown(class_3222 player, class_238 box, CallbackInfo ci) {
        // The config flag is read first, so the service and component lookups are skipped whenever
        // the feature is off.
        if (AnsharConfig.get().projectjjk_linkage.enable_showdown_full_map
                && FatedShowdownService.isParticipant(player)
                && FatedShowdownWorldComponent.KEY.get(player.method_37908()).isJjkLinkageActive()) {
            ci.cancel();
        }
    }
}
