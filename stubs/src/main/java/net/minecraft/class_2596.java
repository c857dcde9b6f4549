// Stand-in for Minecraft's Packet (not served by any registry): marks a game packet a network handler sends or handles.
package net.minecraft;

public interface class_2596<T> {
}
