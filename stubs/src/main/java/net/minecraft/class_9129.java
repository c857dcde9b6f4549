// Stand-in for Minecraft's RegistryByteBuf (not served by any registry): the packet byte buffer payload codecs write to and read from.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {}
}
