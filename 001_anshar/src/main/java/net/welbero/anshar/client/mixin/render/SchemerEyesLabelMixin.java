/*
 * After class_898's method_3954 finishes, draws above any entity with a SchemerEyesClient role
 * that role's name from AnsharBridge. This is skipped when the client's field_1690.field_1842 is
 * set. The matrix stack is pushed before the text draw and popped after it, so the caller's stack
 * is left as it was.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.client.SchemerEyesClient;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class SchemerEyesLabelMixin {
    @Inject(method = "method_3954", at = @At("TAIL"))
    private void anshar$eyesLabel(class_1297 entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light, CallbackInfo callback) {
        BridgeRole role = SchemerEyesClient.role(entity);
        class_310 client = class_310.method_1551();
        // Returning here, before any push, means no matching pop is owed.
        if (role == null || client.field_1690.field_1842) return;
        class_5250 label = AnsharBridge.require().roleName(role);
        matrices.method_22903();
        // The label sits 0.65 above the height from method_17682, relative to the render offset
        // passed in.
        matrices.method_22904(x, y + entity.method_17682() + 0.65, z);
        matrices.method_22907(client.method_1561().method_24197());
        // The negative x and y factors flip the text axes, and 0.025 shrinks each font unit.
        matrices.method_22905(-0.025f, -0.025f, 0.025f);
        // The text is centred by starting half its method_27525 width to the left, so a width of
        // 40 starts at -20.
        client.field_1772.method_30882(label, -client.field_1772.method_27525(label) / 2f, 0, -19780, false, matrices.method_23760().method_23761(), buffers, class_327.class_6415.field_33994, -0x78000000, 0xF000F0);
        matrices.method_22909();
    }
}
