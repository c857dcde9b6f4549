// Stand-in for Minecraft's MathHelper (not served by any registry): clamping, rounding and angle interpolation.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int method_15386(float v) { return (int) Math.ceil(v); }
    /** wrapDegrees: into [-180, 180) */
    public static float method_15393(float deg) { float f = deg % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    /** lerp(delta, start, end) */
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
    /** lerpAngleDegrees(delta, start, end): the short way round */
    public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }
}
