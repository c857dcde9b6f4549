// Stand-in for StarRailExpress's small train door block entity (not served by any registry): remembers whether the door was blasted open.
package io.wifi.starrailexpress.content.block_entity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class SmallDoorBlockEntity extends class_2586 {
    private boolean blasted;

    public SmallDoorBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) { super(type, pos, state); }

    public boolean isBlasted() { return blasted; }
    public void setBlasted(boolean blasted) { this.blasted = blasted; }
}
