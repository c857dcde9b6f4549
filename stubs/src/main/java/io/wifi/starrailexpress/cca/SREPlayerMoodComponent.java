// Stand-in for StarRailExpress's mood component (not served by any registry): a 0..1 mood with the mid and depressed thresholds.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREPlayerMoodComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREPlayerMoodComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "mood"), SREPlayerMoodComponent.class);
    public static final float MID_MOOD = 0.55F, DEPRESSIVE_MOOD = 0.2F;

    private final class_1657 player;
    private float mood = 1.0F;

    public SREPlayerMoodComponent(class_1657 player) { this.player = player; }

    public float getMood() { return mood; }
    public void setMood(float mood) { this.mood = Math.max(0.0F, Math.min(1.0F, mood)); }
    public boolean isLowerThanMid() { return mood < MID_MOOD; }
    public boolean isLowerThanDepressed() { return mood < DEPRESSIVE_MOOD; }
    public void sync() { KEY.sync(player); }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { mood = tag.method_10583("mood"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10548("mood", mood); }
}
