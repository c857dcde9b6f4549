package net.welbero.anshar.presentation;

public final class TransformationScale {
    public static final float SPRINGTRAP_SCALE = 0.9548811F;
    public static final float JACK_SCALE = 0.6784452F;
    private TransformationScale() {}

    // Replaces older stored Springtrap scales with the current one
    public static double migrateSpringtrap(double scale) {
        // Compares within 1e-6 because stored doubles may not equal 0.7 or 0.92 exactly; any other
        // value passes through unchanged.
        return Math.abs(scale - 0.7) < 0.000001 || Math.abs(scale - 0.92) < 0.000001 ? SPRINGTRAP_SCALE : scale;
    }
}
