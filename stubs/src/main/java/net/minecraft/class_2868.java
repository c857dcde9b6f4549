// Stand-in for Minecraft's UpdateSelectedSlotC2SPacket (not served by any registry): tells the server which hotbar slot is selected.
package net.minecraft;

public class class_2868 {
    private final int field_13051;

    public class_2868(int selectedSlot) { this.field_13051 = selectedSlot; }

    public int method_12442() { return field_13051; }

    @Override public String toString() { return "UpdateSelectedSlotC2SPacket[slot=" + field_13051 + "]"; }
}
