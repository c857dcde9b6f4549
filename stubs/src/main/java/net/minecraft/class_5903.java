// Stand-in for Minecraft's SubtitleS2CPacket (not served by any registry): sets the subtitle of the title display.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596<Object> {
}
