// Stand-in for Minecraft's Random (not served by any registry): a seeded java.util.Random behind Minecraft's method names.
package net.minecraft;

/**
 * A concrete class wrapping java.util.Random; in Minecraft, Random is an interface with several
 * implementations.
 */
public class class_5819 {
    private final java.util.Random random;

    protected class_5819(long seed) { this.random = new java.util.Random(seed); }

    public static class_5819 method_43047() { return new class_5819(System.nanoTime() ^ 0x5DEECE66DL); }
    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    public int method_43054() { return random.nextInt(); }
    public int method_43048(int bound) { return random.nextInt(bound); }
    public long method_43055() { return random.nextLong(); }
    public boolean method_43056() { return random.nextBoolean(); }
    public float method_43057() { return random.nextFloat(); }
    public double method_43058() { return random.nextDouble(); }
    public double method_43059() { return random.nextGaussian(); }
}
