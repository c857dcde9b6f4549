// Stand-in for Minecraft's VoxelShapes (not served by any registry): the shared empty and full-cube shapes.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(null), FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    private class_259() {}
    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1077() { return FULL; }
}
