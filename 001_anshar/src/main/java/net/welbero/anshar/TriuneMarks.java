/*
 * Counts stacking marks per target, each living 1200 ticks from its last layer, with at most three
 * targets marked at once.
 */
package net.welbero.anshar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TriuneMarks {
    private record Mark(int layers, long expires) {}

    private final Map<UUID, Mark> marks = new HashMap<>();

    /**
     * Expired marks are purged first. A new target while 3 are held returns 0, and reaching layer
     * 3 returns 3 and clears the mark, so repeated hits give 1, 2, 3, then 1 again.
     */
    public int apply(UUID target, long now) {
        marks.values().removeIf(mark -> mark.expires <= now);
        Mark current = marks.get(target);

        if (current == null && marks.size() >= 3) return 0;

        int layers = current == null ? 1 : current.layers + 1;
        if (layers == 3) marks.remove(target);
        else marks.put(target, new Mark(layers, now + 1_200L));
        return layers;
    }
}
