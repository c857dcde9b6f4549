// Stand-in for Minecraft's PlayerInteractBlockC2SPacket (not served by any registry): a right-click on a block with a hand.
package net.minecraft;

public record class_2885(class_1268 hand, class_2338 pos, int sequence) implements class_2596<Object> {
}
