// Stand-in for wathe's DoorBlockEntity (not served by any registry): a train door that can be blasted open for good.
package dev.doctor4t.wathe.block_entity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;

public class DoorBlockEntity extends class_2586 {
    private boolean blasted;

    public DoorBlockEntity(class_2338 pos) { super(pos); }

    public boolean isBlasted() { return blasted; }
    public void blast() { this.blasted = true; }
}
