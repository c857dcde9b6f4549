// Stand-in for Minecraft's PlayerMoveC2SPacket (not served by any registry): a client's new position, rotation and ground state.
package net.minecraft;

public record class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround) implements class_2596<Object> {
}
