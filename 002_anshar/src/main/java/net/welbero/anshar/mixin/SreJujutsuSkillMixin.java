/*
 * Wraps RoleSkill.useUnified and replaces only its sneaking flag before the original runs; every
 * other argument passes through unchanged.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.api.SRERole;

import java.util.List;
import java.util.UUID;

import net.welbero.anshar.JujutsuInputRules;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(RoleSkill.class)
public abstract class SreJujutsuSkillMixin {
    @WrapMethod(method = "useUnified")
    private static boolean anshar$useSneakingVariant(
            class_3222 player, SRERole role, List<RoleSkill.Definition> definitions, UUID victim, int timeLeft,
            RoleSkill.Phase phase, boolean sneaking, Operation<Boolean> original
    ) {
        // For anshar:scp_049 the flag is always false, and short-circuiting means
        // useShiftedDefinitions is not even called. For other roles, JujutsuInputRules decides
        // from the role id and the real sneaking state.
        boolean isScp049 = role.identifier().toString().equals("anshar:scp_049");
        return original.call(player, role, definitions, victim, timeLeft, phase, !isScp049 && JujutsuInputRules.useShiftedDefinitions(role.identifier().toString(), sneaking));
    }
}
