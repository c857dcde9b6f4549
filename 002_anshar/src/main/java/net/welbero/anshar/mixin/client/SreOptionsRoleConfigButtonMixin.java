/*
 * Adds the role-config button to class_429 after its method_25426 returns. The label comes from
 * screen.anshar.role_config.open, and pressing it opens an AnsharRoleConfigScreen constructed with
 * this screen.
 */
package net.welbero.anshar.mixin.client;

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
public abstract class SreOptionsRoleConfigButtonMixin extends class_437 {
	protected SreOptionsRoleConfigButtonMixin(class_2561 title) {
		super(title);
	}

	/**
	 * RETURN placement means the button is added on top of the widgets this screen has already
	 * registered.
	 */
	@Inject(method = "method_25426", at = @At("RETURN"))
	private void anshar$addRoleConfigButton(CallbackInfo ci) {
		// The geometry is 12 from the left, 24 above field_22790, and 80 by 16. For example,
		// field_22790 of 200 gives a top edge of 176.
		method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.open"),
				button -> {
					// Clicking does nothing while field_22787 is null.
					if (this.field_22787 != null) {
						this.field_22787.method_1507(new AnsharRoleConfigScreen(this));
					}
				}).method_46434(12, this.field_22790 - 24, 80, 16).method_46431());
	}
}
