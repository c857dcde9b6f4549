// Stand-in for Minecraft's ClientCommandC2SPacket (not served by any registry): a client state change such as start sprinting.
package net.minecraft;

public record class_2848(int entityId, String mode, int mountJumpHeight) implements class_2596<Object> {
}
