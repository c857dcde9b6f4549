// Stand-in for Minecraft's PlayerInputC2SPacket (not served by any registry): a client's steering input while riding.
package net.minecraft;

public record class_2851(float sideways, float forward, boolean jumping, boolean sneaking) implements class_2596<Object> {
}
