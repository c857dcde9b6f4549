/*
 * Geckolib render layer that draws a dagger on the "Right Arm" bone of a MirrorRenderer actor. It
 * takes the ENTITY_DAGGER stack from the actor player's hands, moves the matrix stack to the
 * bone's pivot with a fixed offset and tilt, and lets MirrorScytheRenderer draw it, falling back
 * to ordinary item rendering when that call returns false.
 */
package net.welbero.anshar.client;

import net.welbero.anshar.IdentityItems;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

public final class MirrorDaggerLayer extends GeoRenderLayer<MirrorRenderer.Actor> {
  public MirrorDaggerLayer(final MirrorRenderer renderer) {
    super(renderer);
  }

  @Override
  public void renderForBone(
      final class_4587 matrices,
      final MirrorRenderer.Actor actor,
      final GeoBone bone,
      final class_1921 layer,
      final class_4597 buffers,
      final class_4588 buffer,
      final float delta,
      final int light,
      final int overlay) {
    // Runs for every bone, so all but "Right Arm" are skipped, as is a dying actor.
    if (!bone.getName().equals("Right Arm") || actor.dying()) {
      return;
    }

    // method_6047 is checked before method_6079; if neither holds ENTITY_DAGGER nothing is drawn.
    final class_1799 stack = actor.player.method_6047().method_31574(IdentityItems.ENTITY_DAGGER)
        ? actor.player.method_6047()
        : actor.player.method_6079().method_31574(IdentityItems.ENTITY_DAGGER) ? actor.player.method_6079() : class_1799.field_8037;
    if (stack.method_7960()) {
      return;
    }

    // Push and pop are paired in try/finally so these transforms never leak into later bones, even
    // if rendering throws.
    matrices.method_22903();
    try {
      RenderUtil.translateToPivotPoint(matrices, bone);
      // Offsets are in sixteenths: 1.5, -17.1 and -2 from the pivot, followed by fixed tilts of
      // -22 and -12 degrees.
      matrices.method_46416(1.5F / 16.0F, -17.1F / 16.0F, -2.0F / 16.0F);
      matrices.method_22907(class_7833.field_40714.rotationDegrees(-22.0F));
      matrices.method_22907(class_7833.field_40718.rotationDegrees(-12.0F));
      if (!MirrorScytheRenderer.INSTANCE.renderHeld(
          matrices, buffers, light, overlay, actor.player.field_6012 + delta, !actor.player.method_5715())) {
        class_310.method_1551().method_1480().method_23178(
            stack,
            class_811.field_4320,
            light,
            overlay,
            matrices,
            buffers,
            actor.player.method_37908(),
            actor.player.method_5628());
      }
    } finally {
      matrices.method_22909();
    }
  }
}
