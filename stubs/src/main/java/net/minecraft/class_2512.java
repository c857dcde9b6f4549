// Stand-in for Minecraft's NbtHelper (not served by any registry): UUID <-> 4-int array conversion.
package net.minecraft;

import java.util.UUID;

public final class class_2512 {
    private class_2512() {}
    public static class_2495 method_25929(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new class_2495(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public static UUID method_25930(class_2520 element) {
        // A null element throws IllegalArgumentException in this stub, unlike Minecraft, which
        // throws NullPointerException.
        if (!(element instanceof class_2495 a) || a.method_10588().length != 4) throw new IllegalArgumentException("Expected UUID int array, got " + element);
        int[] v = a.method_10588();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
