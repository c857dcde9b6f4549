/*
 * Tracks one player's accusations: up to three distinct targets, stopping early once one is
 * correct. It also reads and writes this state to a tag. read accepts both the per-slot keys and
 * the single accusationMade/accusedTarget pair.
 */
package net.welbero.anshar;

import java.util.LinkedHashSet;
import java.util.UUID;

import net.minecraft.class_2487;

public final class SubaruDesignations {
    private final LinkedHashSet<UUID> targets = new LinkedHashSet<>();
    private int count;
    private boolean correct;
    private UUID latest;

    public void reset() {
        targets.clear();
        count = 0;
        correct = false;
        latest = null;
    }

    public int remaining() {
        return Math.max(0, 3 - count);
    }

    public boolean contains(UUID target) {
        return targets.contains(target);
    }

    public boolean won() {
        return correct;
    }

    public UUID latest() {
        return latest;
    }

    public boolean attempted() {
        return count > 0;
    }

    /**
     * Rejects a null target, a further try after a win, a fourth try, or a repeat of the same
     * target; none of these uses up a try. Because a win blocks later calls, correct stays true
     * once it is set.
     */
    public boolean designate(UUID target, boolean killer) {
        if (target == null || correct || remaining() == 0 || !targets.add(target)) return false;
        count++;
        latest = target;
        correct = killer;
        return true;
    }

    public void read(class_2487 tag) {
        reset();
        // Without accusationCount, the flag accusationMade counts as one accusation; the result is
        // clamped to 0–3.
        count = Math.clamp(tag.method_10545("accusationCount") ? (long) tag.method_10550("accusationCount")
                : tag.method_10577("accusationMade") ? 1 : 0, 0, 3);
        correct = tag.method_10577("accusationCorrect");
        latest = tag.method_25928("accusedTarget") ? tag.method_25926("accusedTarget") : null;
        for (int index = 0; index < 3; index++)
            if (tag.method_25928("accusationTarget" + index)) targets.add(tag.method_25926("accusationTarget" + index));
        // latest is kept as a target if there is room; the set ignores it if it is already there.
        if (latest != null && targets.size() < 3) targets.add(latest);
        // Example: a tag with only accusationMade and accusedTarget X gives count 1, targets {X}
        // and two accusations left.
        count = Math.max(count, targets.size());
    }

    public void write(class_2487 tag) {
        tag.method_10569("accusationCount", count);
        tag.method_10556("accusationMade", attempted());
        tag.method_10556("accusationCorrect", correct);
        // Old keys are removed before writing, so a shorter target set does not leave stale slots
        // behind.
        tag.method_10551("accusedTarget");
        if (latest != null) tag.method_25927("accusedTarget", latest);
        for (int index = 0; index < 3; index++) tag.method_10551("accusationTarget" + index);
        int index = 0;
        for (UUID target : targets) tag.method_25927("accusationTarget" + index++, target);
    }
}
