// Stand-in for Minecraft's ChunkPos (not served by any registry): a chunk's x/z coordinates.
package net.minecraft;

public record class_1923(int field_9181, int field_9180) {}
