// Stand-in for Minecraft's ItemCooldownManager (not served by any registry): per-item cooldowns counted in ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1792 item) { return method_7905(item, 0) > 0; }
    /** getCooldownProgress */
    public float method_7905(class_1792 item, float delta) {
        int[] e = cooldowns.get(item);
        if (e == null) return 0;
        float total = e[1] - e[0], left = e[1] - (tick + delta);
        return Math.max(0, Math.min(1, left / total));
    }
    /** set(item, duration) */
    public void method_7906(class_1792 item, int duration) { if (duration > 0) cooldowns.put(item, new int[]{tick, tick + duration}); }
    public void method_7900(class_1792 item) { cooldowns.remove(item); }
    public void method_7903() { tick++; cooldowns.values().removeIf(e -> e[1] <= tick); }
}
