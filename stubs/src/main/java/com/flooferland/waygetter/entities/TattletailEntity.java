// Stand-in for waygetter's TattletailEntity (not served by any registry): a placed Tattletail toy that carries the item stack it was placed from.
package com.flooferland.waygetter.entities;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import com.flooferland.waygetter.registry.ModEntities;

public class TattletailEntity extends class_1309 {
    private class_1799 itemStack = class_1799.field_8037;

    public TattletailEntity(class_1299<? extends TattletailEntity> type, class_1937 world) { super(type, world); }
    public TattletailEntity(class_1937 world) { this(ModEntities.Tattletail.INSTANCE.getType(), world); }
    public class_1799 getItemStack() { return itemStack; }
    public void setItemStack(class_1799 stack) { itemStack = stack; }
}
