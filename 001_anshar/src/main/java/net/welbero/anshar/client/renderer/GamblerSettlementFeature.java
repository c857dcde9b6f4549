/*
 * Draws a player's settlement item in the hand of their main arm, as a held-item layer on other
 * players and on the local player in third person. The item comes from the presentation client. It
 * is skipped for spectators, for dead or invisible players, and when the player already holds that
 * item in either hand, which would otherwise draw it twice.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.minecraft.class_1007;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;
import net.minecraft.class_989;

public final class GamblerSettlementFeature extends class_989<class_742, class_591<class_742>> {
	public GamblerSettlementFeature(class_1007 renderer, class_759 held) {
		super(renderer, held);
	}

	@Override
	public void method_17162(class_4587 matrices, class_4597 buffers, int light, class_742 player,
					   float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw,
					   float headPitch) {
		var client = class_310.method_1551();
		if (client.field_1724 == null || player.method_7325() || !player.method_5805() || player.method_5756(client.field_1724)
				|| (player == client.field_1724 && client.field_1690.method_31044().method_31034())) {
			return;
		}
		class_1799 stack = GamblerPresentationClient.settlementStack(player);
		// An empty settlement stack means there is no settlement to show.
		if (stack.method_7960() || player.method_6047().method_31574(stack.method_7909()) || player.method_6079().method_31574(stack.method_7909())) {
			return;
		}
		var isolated = new class_4587();
		// Drawing on a copy of only the current matrices keeps the caller's stack untouched.
		isolated.method_23760().method_23761().set(matrices.method_23760().method_23761());
		isolated.method_23760().method_23762().set(matrices.method_23760().method_23762());
		// The display mode follows the main arm: a left-handed player gets field_4323, and anyone
		// else gets field_4320.
		method_4192(player, stack, player.method_6068() == class_1306.field_6182 ? class_811.field_4323 : class_811.field_4320,
				player.method_6068(), isolated, buffers, light);
	}
}
