/*
 * After class_490 finishes method_25426, adds a button labelled with the translation key
 * screen.anshar.role_config.open. Pressing it opens an AnsharRoleConfigScreen built with this
 * screen.
 */
package net.welbero.anshar.mixin.client;

import net.welbero.anshar.client.gui.AnsharRoleConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public abstract class SreInventoryRoleConfigButtonMixin extends class_437 {
	protected SreInventoryRoleConfigButtonMixin(class_2561 title) {
		super(title);
	}

	/**
	 * Injecting at RETURN adds the button after the screen's own widgets are set up.
	 */
	@Inject(method = "method_25426", at = @At("RETURN"))
	private void anshar$addRoleConfigButton(CallbackInfo ci) {
		// The button sits 12 from the left and 24 above field_22790, and is 80 by 16. For example,
		// field_22790 of 240 puts its top at 216.
		method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.open"),
				button -> {
					// The screen switch is skipped when field_22787 is null at click time.
					if (this.field_22787 != null) {
						this.field_22787.method_1507(new AnsharRoleConfigScreen(this));
					}
				}).method_46434(12, this.field_22790 - 24, 80, 16).method_46431());
	}
}
