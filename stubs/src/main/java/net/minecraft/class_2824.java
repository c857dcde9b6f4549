// Stand-in for Minecraft's PlayerInteractEntityC2SPacket (not served by any registry): an attack or interaction with an entity.
package net.minecraft;

public record class_2824(int entityId, boolean attack, boolean playerSneaking) implements class_2596<Object> {
}
