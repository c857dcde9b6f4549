// Stand-in for Minecraft's PlayerInteractItemC2SPacket (not served by any registry): a right-click with the item in a hand.
package net.minecraft;

public record class_2886(class_1268 hand, int sequence) implements class_2596<Object> {
}
