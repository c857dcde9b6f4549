// Stand-in for wathe's BeveragePlateBlockEntity (not served by any registry): a plate or tray holding the food and drinks set on it.
package dev.doctor4t.wathe.block_entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

public class BeveragePlateBlockEntity extends class_2586 {
    private final List<class_1799> storedItems = new ArrayList<>();

    public BeveragePlateBlockEntity(class_2338 pos) { super(pos); }

    public List<class_1799> getStoredItems() { return storedItems; }
}
