/*
 * Reshapes mood changes in PlayerMoodComponent per role. The HEAD of serverTick stores the mood in
 * anshar$moodBeforeNaturalTick, and its TAIL scales any loss since then for Rem, Lawliet and Kira.
 * Every setMood argument is first capped per role, then softened for Sukuna, then held for guarded
 * players. Two redirects inside serverTick withhold one setMood call and the task-complete packet
 * from roles whose mood type is FAKE.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.SubaruIfService;
import net.welbero.anshar.WathePayloads;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerMoodComponent.class)
public class PlayerMoodMixin {
    @Shadow private float mood;
    @Shadow @Final private class_1657 player;
    /**
     * Written at the head of each serverTick and read at its tail; between ticks it holds the last
     * tick's starting mood.
     */
    @Unique
    private float anshar$moodBeforeNaturalTick;

    @Inject(method = "serverTick", at = @At("HEAD"))
    public void serverTick(CallbackInfo ci) {
        anshar$moodBeforeNaturalTick = this.mood;
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(this.player.method_37908());
        if (gameWorldComponent.isRole(player, WelberoRoles.ArmsDealer)) {
            // Only mood above 1.0 is touched, and it drops to 0.5; the snapshot above was taken
            // first, but ArmsDealer gets no blend at the tail.
            if (this.mood > 1.0f) this.mood = 0.5f;
        }
    }

    // Scales down the mood lost during this tick for certain roles
    @Inject(method = "serverTick", at = @At("TAIL"))
    private void anshar$reduceNaturalSanLoss(CallbackInfo ci) {
        // A rise or no change leaves the tick alone, so only losses are scaled.
        if (this.mood >= this.anshar$moodBeforeNaturalTick) return;
        GameWorldComponent game = GameWorldComponent.KEY.get(this.player.method_37908());
        float blend;
        if (game.isRole(this.player, WelberoRoles.Rem)) {
            blend = 0.65f;
        } else if (game.isRole(this.player, WelberoRoles.Lawliet)) {
            blend = 0.40f;
        } else if (game.isRole(this.player, WelberoRoles.Kira)) {
            blend = 0.35f;
        } else {
            return;
        }
        // Keeps the given fraction of the loss: Rem starting at 0.80 and ending at 0.60 gets 0.80
        // - 0.20 * 0.65 = 0.67. The setMood call then passes through the cap hook below.
        float adjusted = this.anshar$moodBeforeNaturalTick - (this.anshar$moodBeforeNaturalTick - this.mood) * blend;
        ((PlayerMoodComponent) (Object) this).setMood(adjusted);
    }

    /**
     * Runs on every setMood argument in three steps. It clamps to the role cap (1.0 unless Rem or
     * Subaru supply one), scales a Sukuna loss, then refuses any loss for a guarded player.
     */
    @ModifyVariable(method = "setMood", at = @At("HEAD"), argsOnly = true)
    private float anshar$applyWardAndPermanentSanCaps(float requestedMood) {
        GameWorldComponent game = GameWorldComponent.KEY.get(this.player.method_37908());
        float cap = 1.0f;
        if (game.isRole(this.player, WelberoRoles.Rem)) {
            cap = RemComponent.KEY.get(this.player).getSanCap();
        } else if (game.isRole(this.player, WelberoRoles.Subaru)) {
            cap = SubaruComponent.KEY.get(this.player).getSanCap();
        }

        float clamped = Math.min(requestedMood, cap);
        if (clamped < this.mood && game.isRole(this.player, WelberoRoles.Sukuna)) {
            float lossMultiplier = JujutsuService.isInsideGojoDomain(this.player) ? 0.50f : 0.70f;
            // Example: mood 0.8 asked to drop to 0.4 ends at 0.8 - 0.4 * 0.70 = 0.52 outside the
            // Gojo domain, and at 0.60 inside it.
            clamped = this.mood - (this.mood - clamped) * lossMultiplier;
        }
        // A guarded player loses no mood unless the bypass is active
        if (clamped < this.mood
                && RemComponent.KEY.get(this.player).isGuarded()
                && !RemService.isSanLossBypassed()) {
            // The guard still keeps the cap, so a mood above a lowered cap falls to it; the guard
            // is read from RemComponent for every role.
            return Math.min(this.mood, cap);
        }
        return clamped;
    }


    /**
     * Repeats the ArmsDealer reset on the client-side tick.
     */
    @Inject(method = "clientTick", at = @At("HEAD"))
    public void clientTick(CallbackInfo ci) {
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(this.player.method_37908());
        if (gameWorldComponent.isRole(player, WelberoRoles.ArmsDealer))
            if (this.mood > 1.0f) this.mood = 0.5f;
    }

    /**
     * Ordinal 1 picks the second setMood call in serverTick, counting from zero. FAKE mood roles
     * skip it; all others pass newMood through, and it still goes through the cap hook.
     */
    @Redirect(
            method = "serverTick",
            at = @At(value = "INVOKE", target = "Ldev/doctor4t/wathe/cca/PlayerMoodComponent;setMood(F)V", ordinal = 1)
    )
    private void anshar$skipFakeTaskMoodReward(PlayerMoodComponent component, float newMood) {
        if (!this.anshar$hasFakeTasks()) component.setMood(newMood);
    }

    /**
     * Every ServerPlayNetworking.send in serverTick is redirected; fake-mood roles get no task
     * completion packet (WathePayloads knows it under either of its wathe packages). A finished
     * task reaches IdentityService (the schemer's reward) and SubaruIfService (and with it
     * ReZeroService), as SreIfTaskMixin does on sre.
     */
    @Redirect(
            method = "serverTick",
            at = @At(value = "INVOKE", target = "Lnet/fabricmc/fabric/api/networking/v1/ServerPlayNetworking;send(Lnet/minecraft/class_3222;Lnet/minecraft/class_8710;)V")
    )
    private void anshar$skipFakeTaskCompletionPacket(class_3222 player, class_8710 payload) {
        if (WathePayloads.taskComplete(payload)) {
            IdentityService.completedTask(player);
            // The second argument joins the payload's text with method_8510 of the player's world.
            SubaruIfService.completedTask(player, payload + ":" + player.method_37908().method_8510());
        }
        // Both services are credited before this point, so a FAKE role's task still counts even
        // though its packet is withheld; payloads other than task completion are always sent.
        if (!this.anshar$hasFakeTasks() || !WathePayloads.taskComplete(payload)) ServerPlayNetworking.send(player, payload);
    }

    @Unique
    private boolean anshar$hasFakeTasks() {
        GameWorldComponent game = GameWorldComponent.KEY.get(this.player.method_37908());
        Role role = game.getRole(this.player);
        // A player with no role counts as not fake.
        return role != null && role.getMoodType() == Role.MoodType.FAKE;
    }
}
