/*
 * Adds the same role config button as the inventory screen mixin to the end of this options
 * screen's init. The button opens the config screen with this screen as its parent.
 */
package net.welbero.anshar.client.mixin.gui;

import net.welbero.anshar.client.gui.AnsharRoleConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_429.class)
public abstract class OptionsRoleConfigButtonMixin extends class_437 {
    protected OptionsRoleConfigButtonMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void anshar$addRoleConfigButton(CallbackInfo ci) {
        // The position depends on the current height, so the button stays 24 pixels above the
        // bottom at any screen size.
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.open"), button -> {
            if (field_22787 != null) field_22787.method_1507(new AnsharRoleConfigScreen(this));
        }).method_46434(12, field_22790 - 24, 80, 16).method_46431());
    }
}
