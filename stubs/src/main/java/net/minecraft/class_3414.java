// Stand-in for Minecraft's SoundEvent (not served by any registry): a sound's identifier and hearing range.
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;
    private final float distance;

    private class_3414(class_2960 id, float distance) { this.id = id; this.distance = distance; }

    /** of(id): the default range of 16 blocks */
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id, 16.0F); }
    /** getId */
    public class_2960 method_14833() { return id; }

    @Override public boolean equals(Object o) { return o instanceof class_3414 s && s.id.equals(id) && s.distance == distance; }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return id.toString(); }
}
