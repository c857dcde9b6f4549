// Stand-in for Minecraft's TitleS2CPacket (not served by any registry): shows a title.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596<Object> {
}
