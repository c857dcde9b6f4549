// Stand-in for waygetter's ModComponents (not served by any registry): its item-stack data component types.
package com.flooferland.waygetter.registry;

import net.minecraft.class_9331;

import com.flooferland.waygetter.components.TattleNeedsDataComponent;

public final class ModComponents {
    private ModComponents() {}

    public static final class TattleNeedsData {
        public static final TattleNeedsData INSTANCE = new TattleNeedsData();
        private final class_9331<TattleNeedsDataComponent> type = new class_9331<>();

        private TattleNeedsData() {}
        public class_9331<TattleNeedsDataComponent> getType() { return type; }
    }
}
