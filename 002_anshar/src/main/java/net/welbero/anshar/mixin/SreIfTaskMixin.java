/*
 * Hooks callOnFinishQuest in RoleMethodDispatcher in two places. The isKiller check inside it
 * answers false for schemer players. After it finishes, server-side players are reported to
 * IdentityService and SubaruIfService.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.api.RoleMethodDispatcher;
import io.wifi.starrailexpress.api.SRERole;

import net.welbero.anshar.IdentityService;
import net.welbero.anshar.SubaruIfService;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RoleMethodDispatcher.class)
public class SreIfTaskMixin {
    @Redirect(
            method = "callOnFinishQuest(Lnet/minecraft/class_1657;Ljava/lang/String;IZ)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/wifi/starrailexpress/api/SRERole;isKiller()Z"
            )
    )
    private static boolean anshar$skipSchemerTeamReward(
            SRERole role, class_1657 player, String taskName, int taskKey, boolean isSpecialTask
    ) {
        // A schemer whose role reports isKiller is treated as a non-killer at this one call site
        // only, so that branch is skipped for them; other isKiller callers are not affected.
        return role.isKiller() && !IdentityService.isRole(player, "schemer");
    }

    @Inject(
            method = "callOnFinishQuest(Lnet/minecraft/class_1657;Ljava/lang/String;IZ)V",
            at = @At("TAIL")
    )
    private static void anshar$completedTask(
            class_1657 player, String taskName, int taskKey, boolean isSpecialTask, CallbackInfo callback
    ) {
        // Only class_3222 instances are reported, since both services take that type.
        if (player instanceof class_3222 serverPlayer) {
            IdentityService.completedTask(serverPlayer);
            // The key joins task name, task key and the world's method_8510 with colons, e.g.
            // "wires:2:1200". The same task finished at a different method_8510 value gives a
            // different key.
            SubaruIfService.completedTask(serverPlayer,
                    taskName + ':' + taskKey + ':'
                            + player.method_37908().method_8510());
        }
    }
}
