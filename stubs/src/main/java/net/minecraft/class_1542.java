// Stand-in for Minecraft's ItemEntity (not served by any registry): a dropped item stack with a pickup delay, picked up by touching players.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay, itemAge;
    private UUID owner;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }
    public class_1799 method_6983() { return stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    public void method_6982(int ticks) { pickupDelay = ticks; }
    /** Only this player may pick the item up (null: anyone). */
    public void setOwner(UUID owner) { this.owner = owner; }

    @Override public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (++itemAge >= 6000 || stack.method_7960()) method_31472();
    }
    /** onPlayerCollision: goes into the player's inventory once the delay is over */
    @Override public void method_5694(class_1657 player) {
        if (pickupDelay > 0 || owner != null && !owner.equals(player.method_5667()) || stack.method_7960()) return;
        player.method_31548().method_7394(stack);
        if (stack.method_7960()) method_31472();
    }
    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) { nbt.method_10569("PickupDelay", pickupDelay); nbt.method_10569("Age", itemAge); }
    @Override protected void method_5749(class_2487 nbt) { pickupDelay = nbt.method_10550("PickupDelay"); itemAge = nbt.method_10550("Age"); }
}
