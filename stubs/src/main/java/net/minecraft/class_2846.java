// Stand-in for Minecraft's PlayerActionC2SPacket (not served by any registry): a dig, drop or swap-hands action at a block.
package net.minecraft;

public record class_2846(String action, class_2338 pos, int sequence) implements class_2596<Object> {
}
