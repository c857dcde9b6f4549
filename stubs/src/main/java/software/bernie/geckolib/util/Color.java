// Stand-in for GeckoLib's Color (not served by any registry): a packed ARGB colour.
package software.bernie.geckolib.util;

public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return new Color(channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue));
    }

    private static int channel(float value) { return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F); }

    public float getAlphaFloat() { return (argbInt >>> 24 & 255) / 255.0F; }
    public float getRedFloat() { return (argbInt >> 16 & 255) / 255.0F; }
    public float getGreenFloat() { return (argbInt >> 8 & 255) / 255.0F; }
    public float getBlueFloat() { return (argbInt & 255) / 255.0F; }
}
