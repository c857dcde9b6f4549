// Stand-in for Minecraft's CustomPayloadC2SPacket (not served by any registry): a client-to-server packet carrying one mod payload.
package net.minecraft;

/** comp_1647 = payload() */
public record class_2817(class_8710 comp_1647) implements class_2596<Object> {
}
