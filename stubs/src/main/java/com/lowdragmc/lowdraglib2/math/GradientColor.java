// Stand-in for LowDragLib2's GradientColor (not served by any registry): ARGB colour stops spread evenly over 0..1.
package com.lowdragmc.lowdraglib2.math;

public final class GradientColor {
    private final int[] colors;

    public GradientColor(int[] colors) {
        if (colors.length == 0) {
            throw new IllegalArgumentException("A gradient needs at least one colour");
        }
        this.colors = colors.clone();
    }

    /** The colour at t (0..1), blended per channel between the two nearest stops. */
    public int getColor(float t) {
        float position = Math.max(0.0F, Math.min(1.0F, t)) * (colors.length - 1);
        int index = Math.min(colors.length - 2, (int) position);
        if (index < 0) {
            return colors[0];
        }
        float blend = position - index;
        int from = colors[index], to = colors[index + 1], result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 255, b = to >>> shift & 255;
            result |= Math.round(a + (b - a) * blend) << shift;
        }
        return result;
    }
}
