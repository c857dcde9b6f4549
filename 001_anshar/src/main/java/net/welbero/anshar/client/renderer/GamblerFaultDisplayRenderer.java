/*
 * Draws the gambler game's fault counter: an animated GeckoLib model, plus two rows of heart
 * pixels on its front and back faces. Hearts come from the shared world game state, or from
 * preview values when the entity is a preview. The identities of the baked model, the baked
 * animations and the resource manager are cached, and a change in any of them clears the failure
 * flag. That gives a failed model one new attempt after a resource reload. When the model is
 * missing or has failed, a dark panel is drawn behind the hearts, and the hearts still render.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.entity.GamblerFaultDisplayEntity;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.Color;

public final class GamblerFaultDisplayRenderer extends class_897<GamblerFaultDisplayEntity> {
	public static final class_2960 MODEL = AnsharIds.id("geo/gambler_fault_display.geo.json");
	public static final class_2960 TEXTURE = AnsharIds.id("textures/entity/gambler/fault_display.png");
	public static final class_2960 ANIMATION = AnsharIds.id("animations/gambler_fault_display.animation.json");
	/**
	 * The GeckoLib renderer is used only for the model geometry; the hearts are drawn by hand
	 * below.
	 */
	private final CounterGeometry geometry = new CounterGeometry();
	private Object observedModel;
	private Object observedAnimations;
	private Object observedResources;
	/**
	 * Set when a model render throws, and held until one of the three observed objects changes, so
	 * a broken asset is not retried and logged every frame.
	 */
	private boolean failed;

	public GamblerFaultDisplayRenderer(class_5617.class_5618 context) {
		super(context);
		field_4673 = 0.0F;
	}

	@Override
	public class_2960 method_3931(GamblerFaultDisplayEntity entity) {
		return TEXTURE;
	}

	@Override
	public boolean method_3933(GamblerFaultDisplayEntity entity, class_4604 frustum, double x, double y, double z) {
		// 2304 is 48 squared, so the counter is culled beyond 48 blocks. The visibility box is 1.2
		// wide and runs from 0.05 below the entity to 0.85 above it.
		return entity.method_5649(x, y, z) <= 2304.0D && frustum.method_23093(new class_238(entity.method_23317() - 0.6D, entity.method_23318() - 0.05D, entity.method_23321() - 0.6D, entity.method_23317() + 0.6D, entity.method_23318() + 0.85D, entity.method_23321() + 0.6D));
	}

	@Override
	public void method_3936(GamblerFaultDisplayEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
		var client = class_310.method_1551();
		// Entities from a world other than the client's current one are skipped.
		if (client.field_1687 != entity.method_37908() || client.field_1724 == null) {
			return;
		}
		var state = GamblerWorldComponent.KEY.get(entity.method_37908());
		boolean preview = GamblerPresentationClient.isPreview(entity);
		if (!preview && (!state.isActive() || !state.isParticipant(client.field_1724.method_5667()))) {
			return;
		}
		Object baked = GeckoLibCache.getBakedModels().get(MODEL);
		Object animations = GeckoLibCache.getBakedAnimations().get(ANIMATION);
		Object resources = client.method_1478();
		// These are identity comparisons. A resource reload produces new baked maps or a new
		// manager, and that resets the failure flag.
		if (baked != observedModel || animations != observedAnimations || resources != observedResources) {
			observedModel = baked;
			observedAnimations = animations;
			observedResources = resources;
			failed = false;
		}
		if (!failed && baked != null && animations != null) {
			var renderMatrices = new class_4587();
			// Only the current pose and normal matrices are copied onto a fresh stack, so pushes
			// and pops inside GeckoLib never reach the caller's stack.
			renderMatrices.method_23760().method_23761().set(matrices.method_23760().method_23761());
			renderMatrices.method_23760().method_23762().set(matrices.method_23760().method_23762());
			try {
				// A missing texture is turned into an exception so that it follows the same
				// failure-and-log path as a model error.
				if (client.method_1478().method_14486(TEXTURE).isEmpty()) {
					throw new IllegalStateException("Missing gambler counter texture");
				}
				renderMatrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
				var layer = class_1921.method_23580(TEXTURE);
				geometry.render(renderMatrices, entity, buffers, layer, buffers.getBuffer(layer), light, tickDelta);
			} catch (RuntimeException exception) {
				failed = true;
				LoggerFactory.getLogger("anshar-gambler").warn(
						"Counter artwork unavailable; retaining double-sided hearts until resource reload", exception);
			}
		}
		// With the HUD hidden the model stays visible but the hearts are skipped.
		if (client.field_1690.field_1842) {
			return;
		}
		var heartMatrices = new class_4587();
		heartMatrices.method_23760().method_23761().set(matrices.method_23760().method_23761());
		heartMatrices.method_23760().method_23762().set(matrices.method_23760().method_23762());
		heartMatrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
		int gambler = preview ? GamblerPresentationClient.previewFaults(true) : state.gamblerFaults();
		int opponent = preview ? GamblerPresentationClient.previewFaults(false) : state.opponentFaults();
		int maximum = preview ? GamblerPresentationClient.previewMaximum() : state.maximumFaults();
		float alpha = GamblerPresentationClient.sceneAlpha(entity, tickDelta);
		// The front face is drawn first and then the back face. Both get the placeholder panel
		// whenever the model failed or its baked model or animations are absent.
		drawFace(heartMatrices, buffers, gambler, opponent, maximum, false, tickDelta, alpha, failed || baked == null || animations == null);
		drawFace(heartMatrices, buffers, gambler, opponent, maximum, true, tickDelta, alpha, failed || baked == null || animations == null);
	}

	private void drawFace(class_4587 matrices, class_4597 buffers, int gambler, int opponent, int maximum,
						  boolean back, float delta, float alpha, boolean placeholder) {
		// The push is paired with the pop in finally, so the stack stays balanced even if drawing
		// throws.
		matrices.method_22903();
		try {
			if (back) {
				// The back face is turned 180 degrees around the vertical axis, so its hearts read
				// correctly from behind.
				matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
			}
			// Offsets are in sixteenths of a block: 6.2 up, and 5.63 forward on the front or 5.89
			// on the back, which places each face just in front of its side of the model.
			matrices.method_22904(0.0D, 6.2 / 16.0, (back ? 5.89D : 5.63D) / 16.0);
			if (placeholder) {
				class_4588 panel = buffers.getBuffer(class_1921.method_49042());
				Matrix4f matrix = matrices.method_23760().method_23761();
				// The panel opacity is 230 scaled by the scene alpha and clamped to 0..255; for
				// example, alpha 0.5 gives 115.
				int opacity = Math.max(0, Math.min(255, (int) (230.0F * alpha)));
				// The quad spans 0.84 by 0.36 and is centred on the face, behind both heart
				// groups.
				panel.method_22918(matrix, -0.42F, -0.18F, 0.0F).method_1336(24, 27, 31, opacity);
				panel.method_22918(matrix, 0.42F, -0.18F, 0.0F).method_1336(24, 27, 31, opacity);
				panel.method_22918(matrix, 0.42F, 0.18F, 0.0F).method_1336(24, 27, 31, opacity);
				panel.method_22918(matrix, -0.42F, 0.18F, 0.0F).method_1336(24, 27, 31, opacity);
			}
			// The gambler's hearts are centred left of the middle and the opponent's right,
			// 0.20625 each way.
			drawHearts(matrices, buffers, -0.20625F, gambler, maximum, true, delta, alpha);
			drawHearts(matrices, buffers, 0.20625F, opponent, maximum, false, delta, alpha);
		} finally {
			matrices.method_22909();
		}
	}

	/**
	 * Draws one player's hearts as a grid of one-pixel quads taken from the HEART bitmap. Live
	 * hearts are red, lost hearts are grey and cracked, and recently changed hearts blend between
	 * the two using the fault transition.
	 */
	private void drawHearts(class_4587 matrices, class_4597 buffers, float center, int remaining,
							int maximum, boolean gambler, float delta, float alpha) {
		// The maximum is clamped to 1..20. Hearts wrap at five per row, so 8 gives 5 columns and 2
		// rows, and 3 gives 3 columns and 1 row.
		maximum = Math.max(1, Math.min(20, maximum));
		int columns = Math.min(5, maximum);
		int rows = (maximum + columns - 1) / columns;
		// A cell is at most 0.085 wide and shrinks so that a row fits in 0.32. With 5 columns,
		// 0.32/5 = 0.064 is used; with 3 columns, 0.1067 is capped to 0.085. One bitmap pixel is a
		// ninth of a cell, which leaves a gap between the 7-pixel hearts.
		float cell = Math.min(0.085F, 0.32F / columns);
		float pixel = cell / 9.0F;
		float transition = GamblerPresentationClient.faultTransition(gambler, delta);
		int previous = GamblerPresentationClient.previousFaults(gambler);
		float clock = GamblerPresentationClient.counterClock(delta);
		class_4588 vertices = buffers.getBuffer(class_1921.method_49042());
		for (int heart = 0; heart < maximum; heart++) {
			boolean live = heart < remaining;
			boolean wasLive = heart < previous;
			// Redness moves linearly from the previous state to the current one. A heart lost
			// midway through the transition (wasLive 1, live 0, transition 0.5) gets 0.5.
			float redness = (wasLive ? 1.0F : 0.0F) + ((live ? 1.0F : 0.0F) - (wasLive ? 1.0F : 0.0F)) * transition;
			// With no hearts left, all of them pulse quickly and deeply; otherwise the pulse is
			// slow and shallow.
			float pulse = remaining == 0
					? 0.55F + 0.45F * (float) Math.sin(clock * 1.1F)
					: 0.88F + 0.12F * (float) Math.sin(clock * 0.12F);
			// Redness 1 gives (250, 40, 53) and redness 0 gives (105, 110, 115). At zero
			// remaining, up to 100 extra red is added, which can exceed 255 and is capped when the
			// vertex is written.
			int red = (int) (105.0F + redness * 145.0F + (remaining == 0 ? pulse * 100.0F : 0.0F));
			int green = (int) (110.0F - redness * 70.0F);
			int blue = (int) (115.0F - redness * 62.0F);
			// Live hearts fade with the pulse, while lost hearts stay at a steady 0.85 of the
			// scene alpha.
			int opacity = (int) (255.0F * alpha * (live ? pulse : 0.85F));
			// The columns are centred on the given centre. Subtracting 3.5 pixels centres the
			// 7-pixel bitmap in its cell; with 3 columns the offsets are -1, 0 and 1 cells.
			float originX = center + (heart % columns - (columns - 1) / 2.0F) * cell - 3.5F * pixel;
			// The first row sits highest, and the block of rows is centred vertically around
			// 0.025.
			float originY = 0.025F + (rows - 1) * cell / 2.0F - (heart / columns) * cell;
			for (int row = 0; row < HEART.length; row++) {
				for (int column = 0; column < HEART[row].length(); column++) {
					// Lost hearts leave out one pixel per row, column 3 except for rows 3 and 4
					// where it is column 2. This cuts a jagged crack down the middle.
					if (HEART[row].charAt(column) == '1' && (live || column != (row < 3 ? 3 : row < 5 ? 2 : 3))) {
						// For lost hearts, the left three columns move left and the rest move
						// right, by up to 0.35 pixel as the transition completes, so the two
						// halves drift apart.
						float split = live ? 0.0F : (column < 3 ? -1.0F : 1.0F) * pixel * 0.35F * transition;
						float left = originX + column * pixel + split;
						float top = originY - row * pixel;
						Matrix4f matrix = matrices.method_23760().method_23761();
						vertices.method_22918(matrix, left, top - pixel, 0.002F).method_1336(Math.min(255, red), green, blue, opacity);
						vertices.method_22918(matrix, left + pixel, top - pixel, 0.002F).method_1336(Math.min(255, red), green, blue, opacity);
						vertices.method_22918(matrix, left + pixel, top, 0.002F).method_1336(Math.min(255, red), green, blue, opacity);
						vertices.method_22918(matrix, left, top, 0.002F).method_1336(Math.min(255, red), green, blue, opacity);
					}
				}
			}
		}
	}

	/**
	 * A 7-by-7 heart mask, read top row first, in which '1' marks a filled pixel.
	 */
	private static final String[] HEART = {
			"0110110",
			"1111111",
			"1111111",
			"1111111",
			"0111110",
			"0011100",
			"0001000"
	};

	/**
	 * A GeckoLib object renderer fixed to the counter's model, texture and animation. It fades the
	 * model with the scene alpha.
	 */
	private static final class CounterGeometry extends GeoObjectRenderer<GamblerFaultDisplayEntity> {
		private CounterGeometry() {
			super(new GeoModel<>() {
				@Override
				public class_2960 getModelResource(GamblerFaultDisplayEntity entity) { return MODEL; }
				@Override
				public class_2960 getTextureResource(GamblerFaultDisplayEntity entity) { return TEXTURE; }
				@Override
				public class_2960 getAnimationResource(GamblerFaultDisplayEntity entity) { return ANIMATION; }
			});
		}

		@Override
		public Color getRenderColor(GamblerFaultDisplayEntity animatable, float partialTick, int packedLight) {
			return Color.ofRGBA(1.0F, 1.0F, 1.0F,
					GamblerPresentationClient.sceneAlpha(animatable, partialTick));
		}

		/**
		 * The empty override means the base pre-render adjustments are not applied, so the model
		 * is positioned only by the already rotated matrices passed in.
		 */
		@Override
		public void preRender(class_4587 poseStack, GamblerFaultDisplayEntity animatable, BakedGeoModel model,
				class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
				int packedLight, int packedOverlay, int renderColor) {
		}

		@Override
		public long getInstanceId(GamblerFaultDisplayEntity animatable) {
			// Keying animation state by the entity's numeric id gives each counter its own
			// animation instance.
			return animatable.method_5628();
		}
	}
}
