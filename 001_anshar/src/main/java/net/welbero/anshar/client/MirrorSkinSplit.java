/*
 * Draws a player skin as two mirrored halves that slide apart, tilt and fade as progress rises.
 * render derives one opening value and one alpha from progress. For each half it then pushes the
 * matrix stack, applies the offset and tilt, and emits four boxes: half the torso, half the head,
 * one arm and one leg. box splits each box into six faces, which face writes with positions in
 * sixteenths and UVs in 64-pixel skin units.
 */
package net.welbero.anshar.client;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8685;

/** Renders a player's skin as two halves that drift apart and fade out. */
public final class MirrorSkinSplit {
    private MirrorSkinSplit() {
    }

    public static void render(class_742 player, class_4587 matrices,
                              class_4597 buffers, int light, float progress) {
        // Nothing is drawn once progress reaches 0.88.
        if (progress >= 0.88F) {
            return;
        }
        // opening ramps from 0 at progress 0.15 to 1 at 0.75 and is clamped outside that range;
        // progress 0.45 gives 0.5.
        float opening = Math.max(0, Math.min(1, (progress - 0.15F) / 0.6F));
        // Alpha falls with the square of opening: opening 0.5 gives 191 and opening 1 gives 0, so
        // the halves are fully transparent from progress 0.75 to 0.88.
        int alpha = (int) (255 * (1 - opening * opening));
        class_8685 textures = player.method_52814();
        class_4588 vertices = buffers.getBuffer(class_1921.method_23580(textures.comp_1626()));
        // side −1 is the half at negative x and side 1 the half at positive x; each gets its own
        // push and pop.
        for (int side : new int[] {-1, 1}) {
            matrices.method_22903();
            // Offsets grow with opening up to 0.7 sideways and 0.15 up, and the tilt grows up to
            // 32°, mirrored by side.
            matrices.method_22904(side * opening * 0.7, opening * 0.15, 0);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(-side * opening * 32));
            float start = side < 0 ? -4 : 0;
            // split moves the texture x by 4 pixels for the right half, so each half samples its
            // own half of the torso and head UVs.
            int split = side < 0 ? 0 : 4;
            box(vertices, matrices, start, 12, -2, 4, 12, 4, 20 + split, 20, 32 + split, 20, alpha, light);
            box(vertices, matrices, start, 24, -4, 4, 8, 8, 8 + split, 8, 24 + split, 8, alpha, light);
            // Slim skins have 3-pixel arms, which also narrows the arm's UV rectangle.
            boolean slim = textures.comp_1629() == class_8685.class_7920.field_41122;
            float armWidth = slim ? 3 : 4;
            // The left half takes the arm outside x = −4 and the right half the arm from x = 4,
            // each with its own UV origin.
            box(vertices, matrices, side < 0 ? -4 - armWidth : 4, 12, -2, armWidth, 12, 4,
                    side < 0 ? 44 : 36, side < 0 ? 20 : 52,
                    side < 0 ? 48 + armWidth : 40 + armWidth, side < 0 ? 20 : 52,
                    alpha, light);
            box(vertices, matrices, start, 0, -2, 4, 12, 4, side < 0 ? 4 : 20, side < 0 ? 20 : 52,
                    side < 0 ? 12 : 28, side < 0 ? 20 : 52, alpha, light);
            matrices.method_22909();
        }
    }

    /**
     * Emits the six faces of an axis-aligned box. The front UV origin is (textureX, textureY), the
     * side faces sit depth pixels to its left and width pixels to its right, the top and bottom
     * sit depth pixels above, and the back uses (backX, backY).
     */
    private static void box(class_4588 vertices, class_4587 matrices, float left, float bottom,
                            float front, float width, float height, float depth, float textureX,
                            float textureY, float backX, float backY, int alpha, int light) {
        float right = left + width, top = bottom + height, back = front + depth;
        face(vertices, matrices, new float[][] {{right, top, front}, {left, top, front},
                {left, bottom, front}, {right, bottom, front}}, textureX, textureY, width, height,
                alpha, light, 0, 0, -1);
        face(vertices, matrices, new float[][] {{left, top, back}, {right, top, back},
                {right, bottom, back}, {left, bottom, back}}, backX, backY, width, height,
                alpha, light, 0, 0, 1);
        face(vertices, matrices, new float[][] {{left, top, front}, {left, top, back},
                {left, bottom, back}, {left, bottom, front}}, textureX - depth, textureY, depth,
                height, alpha, light, -1, 0, 0);
        face(vertices, matrices, new float[][] {{right, top, back}, {right, top, front},
                {right, bottom, front}, {right, bottom, back}}, textureX + width, textureY, depth,
                height, alpha, light, 1, 0, 0);
        face(vertices, matrices, new float[][] {{left, top, front}, {right, top, front},
                {right, top, back}, {left, top, back}}, textureX, textureY - depth, width, depth,
                alpha, light, 0, 1, 0);
        face(vertices, matrices, new float[][] {{left, bottom, back}, {right, bottom, back},
                {right, bottom, front}, {left, bottom, front}}, textureX + width,
                textureY - depth, width, depth, alpha, light, 0, -1, 0);
    }

    private static void face(class_4588 vertices, class_4587 matrices, float[][] corners,
                             float textureX, float textureY, float width, float height, int alpha,
                             int light, float normalX, float normalY, float normalZ) {
        float[][] uv = {{textureX, textureY}, {textureX + width, textureY},
                {textureX + width, textureY + height}, {textureX, textureY + height}};
        // Walks the corners in reverse to flip the winding; uv is indexed the same way, so each
        // corner keeps its texture coordinate.
        for (int index = corners.length - 1; index >= 0; index--) {
            float[] point = corners[index];
            // Positions are scaled by 1/16 and UVs by 1/64, with a white colour and the faded
            // alpha.
            vertices.method_22918(matrices.method_23760().method_23761(),
                            point[0] / 16, point[1] / 16, point[2] / 16)
                    .method_1336(255, 255, 255, alpha)
                    .method_22913(uv[index][0] / 64, uv[index][1] / 64)
                    .method_22922(class_4608.field_21444).method_60803(light)
                    .method_60831(matrices.method_23760(), normalX, normalY, normalZ);
        }
    }
}
