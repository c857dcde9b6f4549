/*
 * Holds one timed mark on a target's UUID: start arms it for 300 ticks, tick counts down and
 * clears it at zero, and claim consumes it once for the matching victim. read and write keep the
 * target and the remaining ticks in an NBT compound, and read clamps the stored ticks into 0..300
 * and drops the target when no ticks remain.
 */
package net.welbero.anshar;

import java.util.UUID;

import net.minecraft.class_2487;

public final class HunterMark {
    public static final int DURATION_TICKS = 300;
    public static final int COOLDOWN_SECONDS = 60;
    public static final double RANGE = 12.0;

    private UUID target;
    private int ticks;

    public UUID target() {
        return target;
    }

    public int ticks() {
        return ticks;
    }

    public void start(UUID target) {
        this.target = target;
        // A null target starts with zero ticks, so the mark stays inactive.
        this.ticks = target == null ? 0 : DURATION_TICKS;
    }

    public void tick() {
        if (ticks > 0 && --ticks == 0) clear();
    }

    public boolean matches(UUID victim) {
        return ticks > 0 && target != null && target.equals(victim);
    }

    public boolean claim(UUID victim) {
        if (!matches(victim)) return false;
        clear();
        return true;
    }

    public void clear() {
        target = null;
        ticks = 0;
    }

    public void read(class_2487 tag) {
        ticks = Math.max(0, Math.min(DURATION_TICKS, tag.method_10550("huntTicks")));
        target = ticks > 0 && tag.method_25928("huntTarget") ? tag.method_25926("huntTarget") : null;
        if (target == null) clear();
    }

    public void write(class_2487 tag) {
        tag.method_10569("huntTicks", ticks);
        tag.method_10551("huntTarget");
        if (target != null) tag.method_25927("huntTarget", target);
    }
}
