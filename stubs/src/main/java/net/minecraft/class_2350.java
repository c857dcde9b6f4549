// Stand-in for Minecraft's Direction (not served by any registry): the six block faces with their axis and unit offset.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    private final int dx, dy, dz;
    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }

    /** Axis */
    public enum class_2351 { field_11048, field_11052, field_11051 }

    /** Type: the horizontal / vertical direction sets, iterable. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062(List.of(field_11043, field_11034, field_11035, field_11039)), field_11064(List.of(field_11036, field_11033));
        private final List<class_2350> dirs;
        class_2353(List<class_2350> dirs) { this.dirs = dirs; }
        @Override public Iterator<class_2350> iterator() { return dirs.iterator(); }
    }
}
