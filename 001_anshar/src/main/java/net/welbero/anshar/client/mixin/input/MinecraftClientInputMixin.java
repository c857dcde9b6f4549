package net.welbero.anshar.client.mixin.input;

import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.client.AnsharClient;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.agmas.noellesroles.client.NoellesrolesClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Queues one Anshar ability use each time the host's ability key goes down during the client's
 * input handling. The key state is only read, so the host still gets its own press. Under
 * StarRailExpress noellesroles is absent, so its key is never touched there.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientInputMixin {
    @Unique private boolean anshar$abilityHeld;

    @Inject(method = "method_1508", at = @At("HEAD"))
    private void anshar$queueAbilityPress(CallbackInfo ci) {
        boolean held = !AnsharPlatform.isStarRailExpress() && NoellesrolesClient.abilityBind != null && NoellesrolesClient.abilityBind.method_1434();
        if (held && !anshar$abilityHeld) AnsharClient.queueAbilityPress();
        anshar$abilityHeld = held;
    }
}
