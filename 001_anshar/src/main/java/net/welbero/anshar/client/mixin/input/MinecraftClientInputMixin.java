package net.welbero.anshar.client.mixin.input;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.client.AnsharClient;
import net.welbero.anshar.client.GamblerClient;
import net.welbero.anshar.network.GamblerShootC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
 * StarRailExpress noellesroles is absent, so its key is never touched there; there the use key
 * works the gambler's duel items instead.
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

    /**
     * Each use-key press on the duel's shotgun fires it (at the shooter's own head while sneaking)
     * and on a session tool uses it. The presses are taken here, before the host's item use.
     */
    @Inject(method = "method_1508", at = @At("HEAD"))
    private void anshar$useDuelItem(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        if (client.field_1724 == null) return;
        boolean shotgun = client.field_1724.method_6047().method_31574(AnItems.GAMBLER_SHOTGUN) && ClientPlayNetworking.canSend(GamblerShootC2SPacket.ID);
        while ((shotgun || GamblerClient.useSessionTool(client, false)) && client.field_1690.field_1904.method_1436()) {
            if (shotgun) ClientPlayNetworking.send(new GamblerShootC2SPacket(client.field_1724.method_5715()));
            else GamblerClient.useSessionTool(client, true);
        }
    }
}
