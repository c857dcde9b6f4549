/*
 * Draws a floating text label above an entity, in place of a model, for players in the gambler
 * game or for preview entities. The shared world game state and the client's preview flag together
 * decide whether anything is drawn. Fault display entities show both players' names with their
 * fault counts and the maximum; any other entity shows a fixed table label.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.entity.GamblerFaultDisplayEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class GamblerDebugRenderer<T extends class_1297> extends class_897<T> {
	private static final class_2960 UNUSED_TEXTURE = class_2960.method_60656("textures/misc/white.png");

	public GamblerDebugRenderer(class_5617.class_5618 context) {
		super(context);
		// A zero shadow radius keeps the base renderer from drawing a ground shadow under an
		// entity that has no model.
		field_4673 = 0.0F;
	}

	@Override
	public class_2960 method_3931(T entity) {
		// The label-only render never binds this texture, but the base renderer still requires a
		// non-null identifier.
		return UNUSED_TEXTURE;
	}

	@Override
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
		var client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
			return;
		}
		var state = GamblerWorldComponent.KEY.get(entity.method_37908());
		boolean preview = GamblerPresentationClient.isPreview(entity);
		// Preview entities skip the participant check, so they show their labels to any player.
		if (!preview && !state.isParticipant(client.field_1724.method_5667())) {
			return;
		}
		class_2561 label;
		if (preview && entity instanceof GamblerFaultDisplayEntity) {
			// Preview labels use the local player's name on both sides and a fixed maximum of 3,
			// because preview entities have no real gambler or opponent.
			label = class_2561.method_43469("anshar.gambler.hud.faults", client.field_1724.method_5477(), GamblerPresentationClient.previewFaults(true), 3,
					client.field_1724.method_5477(), GamblerPresentationClient.previewFaults(false), 3);
		} else if (entity instanceof GamblerFaultDisplayEntity) {
			class_1657 gambler = client.field_1687.method_18470(state.gambler());
			class_1657 opponent = client.field_1687.method_18470(state.opponent());
			// The label is only built when both players are present in the client world; if either
			// is missing, nothing is drawn this frame.
			if (gambler == null || opponent == null) {
				return;
			}
			label = class_2561.method_43469("anshar.gambler.hud.faults", gambler.method_5477(), state.gamblerFaults(), state.maximumFaults(),
					opponent.method_5477(), state.opponentFaults(), state.maximumFaults());
		} else {
			label = class_2561.method_43471("anshar.gambler.debug.table");
		}
		method_3926(entity, label, matrices, buffers, light, tickDelta);
	}
}
