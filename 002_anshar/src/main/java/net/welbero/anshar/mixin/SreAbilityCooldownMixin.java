/*
 * Keeps the ability component's cooldown and charge numbers for anshar skills in step with
 * SkillCooldowns and the role components. After markSkillUsed, the cooldown it set is overwritten
 * with SkillCooldowns.remaining. On each serverTick, every noCastCCA definition of the player's
 * anshar role gets its cooldown copied in, and two named skills also get their charges. The
 * component syncs when anything changed.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.cca.SREAbilityPlayerComponent;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.SkillCooldowns;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SREAbilityPlayerComponent.class)
public abstract class SreAbilityCooldownMixin {
    @Shadow
    public abstract class_1657 getPlayer();

    /**
     * Injecting at TAIL means this write lands after the cooldown that markSkillUsed itself
     * stored, so the stored value comes from SkillCooldowns.
     */
    @Inject(method = "markSkillUsed", at = @At("TAIL"))
    private void anshar$keepServiceCooldown(RoleSkill.Definition definition, CallbackInfo callback) {
        // Only definitions whose id's method_12836 equals "anshar" and that have noCastCCA set are
        // touched; every other skill keeps the cooldown markSkillUsed gave it.
        if (!definition.id().method_12836().equals("anshar") || !definition.noCastCCA())
            return;
        SREAbilityPlayerComponent ability = (SREAbilityPlayerComponent) (Object) this;
        ability.setSkillCooldown(definition.id(), SkillCooldowns.remaining(this.getPlayer(), definition.id().method_12832()));
    }

    @Inject(method = "serverTick", at = @At("TAIL"))
    private void anshar$refreshCooldowns(CallbackInfo callback) {
        // Returns early when no bridge is installed, so the require() call below is reached only
        // when get() is non-null.
        if (AnsharBridge.get() == null) return;
        class_1657 player = this.getPlayer();
        BridgeRole role = AnsharBridge.require().world(player.method_37908()).getRole(player);
        if (role == null || !role.id().method_12836().equals("anshar")) return;

        SREAbilityPlayerComponent ability = (SREAbilityPlayerComponent) (Object) this;
        boolean changed = false;
        for (RoleSkill.Definition definition : RoleSkill.getDefinitions(role.id())) {
            if (!definition.noCastCCA()) continue;
            SREAbilityPlayerComponent.SkillState state = ability.getSkillState(definition.id());
            int remaining = SkillCooldowns.remaining(player, definition.id().method_12832());
            if (state.cooldown != remaining) {
                state.cooldown = remaining;
                changed = true;
            }

            // For subaru_accuse the charges are the accusations left. For rem_guard they are the
            // maximum minus the uses, floored at 0: with a maximum of 3 and 5 uses this gives 0,
            // not -2. Any other skill gets -1, which the check below skips.
            int charges = switch (definition.id().method_12832()) {
                case "subaru_accuse" -> SubaruComponent.KEY.get(player).getAccusationsRemaining();
                case "rem_guard" -> Math.max(0, AnsharBalance.REM_GUARD_MAX_USES - RemComponent.KEY.get(player).getGuardUses());
                default -> -1;
            };
            if (charges >= 0 && state.charges != charges) {
                state.charges = charges;
                changed = true;
            }
        }
        // Syncs at once on any change, and otherwise still whenever field_6012 is a multiple of
        // 20, e.g. at 40 but not at 41.
        if (changed || player.field_6012 % 20 == 0) ability.sync();
    }
}
