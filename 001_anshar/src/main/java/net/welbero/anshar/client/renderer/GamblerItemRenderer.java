/*
 * Renders gambler items with GeckoLib models chosen by each item's artwork name, and falls back to
 * a vanilla item when the assets are missing or rendering throws. Availability is computed again
 * only when the baked model, the animations, the resource manager or the texture identifier
 * changes. That same change also clears a failure, so a resource reload retries the GeckoLib path.
 * After each GeckoLib attempt, the stack and animatable fields the base class sets are cleared,
 * and GUI rendering state is restored.
 */
package net.welbero.anshar.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.item.GamblerGeoItem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

@Environment(EnvType.CLIENT)
public final class GamblerItemRenderer extends GeoItemRenderer<GamblerGeoItem> {
	private static final Logger LOGGER = LoggerFactory.getLogger("anshar-gambler");
	private Object observedModel;
	private Object observedAnimations;
	private Object observedResources;
	private class_2960 observedTexture;
	/**
	 * Availability means the baked model and animations exist and the resource manager can find
	 * the texture; it is cached together with the observed objects.
	 */
	private boolean available;
	private boolean failed;

	@Override
	public long getInstanceId(GamblerGeoItem animatable) {
		// The animation instance is derived from the item stack being rendered, not from the
		// shared item, so separate stacks can animate independently.
		return GamblerPresentationClient.instanceId(currentItemStack);
	}

	public GamblerItemRenderer() {
		super(new GeoModel<>() {
			@Override
			public class_2960 getModelResource(GamblerGeoItem animatable) {
				// All three resource paths are built from the artwork name; for example, "phone"
				// gives geo/gambler_phone.geo.json.
				return AnsharIds.id("geo/gambler_" + animatable.artwork() + ".geo.json");
			}

			@Override
			public class_2960 getTextureResource(GamblerGeoItem animatable) {
				return AnsharIds.id("textures/item/gambler/" + animatable.artwork() + ".png");
			}

			@Override
			public class_2960 getAnimationResource(GamblerGeoItem animatable) {
				return AnsharIds.id("animations/gambler_" + animatable.artwork() + ".animation.json");
			}

			@Override
			public class_1921 getRenderType(GamblerGeoItem animatable, class_2960 texture) {
				// Magnifier and beer use the layer from method_23580; every other artwork uses the
				// one from method_23578.
				return animatable.artwork().equals("magnifier") || animatable.artwork().equals("beer")
						? class_1921.method_23580(texture)
						: class_1921.method_23578(texture);
			}
		});
	}

	@Override
	public void method_3166(class_1799 stack, class_811 renderMode, class_4587 poseStack,
							 class_4597 bufferSource, int packedLight, int packedOverlay) {
		if (stack.method_7909() instanceof GamblerGeoItem item) {
			var client = class_310.method_1551();
			Object baked = GeckoLibCache.getBakedModels().get(model.getModelResource(item));
			Object animations = GeckoLibCache.getBakedAnimations().get(model.getAnimationResource(item));
			Object resources = client.method_1478();
			var texture = model.getTextureResource(item);
			// The texture identifier is compared as well, so a change of artwork with the same
			// baked maps still triggers the checks again.
			if (baked != observedModel || animations != observedAnimations || resources != observedResources || !texture.equals(observedTexture)) {
				observedModel = baked;
				observedAnimations = animations;
				observedResources = resources;
				observedTexture = texture;
				available = baked != null && animations != null && client.method_1478().method_14486(texture).isPresent();
				failed = false;
			}
			if (!available || failed) {
				renderFallback(client, item.artwork(), poseStack, bufferSource, packedLight, packedOverlay);
				return;
			}
			try {
				// The base render receives an isolated copy of the pose, so its pushes cannot
				// unbalance the caller's stack.
				super.method_3166(stack, renderMode, isolated(poseStack), bufferSource, packedLight, packedOverlay);
				return;
			} catch (RuntimeException exception) {
				failed = true;
				LOGGER.warn("Gambler {} artwork unavailable; using a vanilla placeholder until resource reload", item.artwork(), exception);
			} finally {
				// This runs after both success and failure, clearing the per-render fields the
				// base renderer filled in.
				this.animatable = null;
				currentItemStack = null;
				// For GUI rendering, depth testing and the class_308 lighting setup are restored,
				// so the next GUI element does not inherit state left by a failed render.
				if (renderMode == class_811.field_4317) {
					RenderSystem.enableDepthTest();
					class_308.method_24211();
				}
			}
			// This is reached only after an exception, so the frame that failed still shows a
			// placeholder.
			renderFallback(client, item.artwork(), poseStack, bufferSource, packedLight, packedOverlay);
		}
	}

	private static class_4587 isolated(class_4587 matrices) {
		var result = new class_4587();
		result.method_23760().method_23761().set(matrices.method_23760().method_23761());
		result.method_23760().method_23762().set(matrices.method_23760().method_23762());
		return result;
	}

	private static void renderFallback(class_310 client, String artwork, class_4587 matrices,
									   class_4597 buffers, int light, int overlay) {
		// Each known artwork maps to its own vanilla item, and unknown names share the default.
		var placeholder = switch (artwork) {
			case "magnifier" -> class_1802.field_27070;
			case "cigarette" -> class_1802.field_8407;
			case "beer" -> class_1802.field_20417;
			case "handcuffs" -> class_1802.field_23983;
			case "phone" -> class_1802.field_8251;
			case "scalpel" -> class_1802.field_8371;
			case "shotgun" -> class_1802.field_8399;
			default -> class_1802.field_8619;
		};
		var fallbackStack = placeholder.method_7854();
		var itemRenderer = client.method_1480();
		var fallbackModel = itemRenderer.method_4012().method_3308(fallbackStack);
		// If the placeholder's model reports method_4713, the model manager's substitute from
		// method_4744 is used in its place.
		if (fallbackModel.method_4713()) {
			fallbackModel = itemRenderer.method_4012().method_3303().method_4744();
		}
		var renderMatrices = isolated(matrices);
		// Shifting by half a block centres the vanilla item in the unit space the GeckoLib item
		// occupies.
		renderMatrices.method_22904(0.5D, 0.5D, 0.5D);
		itemRenderer.method_23179(fallbackStack, class_811.field_4315, false, renderMatrices, buffers,
				light, overlay, fallbackModel);
	}
}
