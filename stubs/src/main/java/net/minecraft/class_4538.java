// Stand-in for Minecraft's WorldView (not served by any registry): a read-only view of a world, as shadow drawing receives it.
package net.minecraft;

public interface class_4538 {
}
