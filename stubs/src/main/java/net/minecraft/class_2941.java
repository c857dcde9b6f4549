// Stand-in for Minecraft's TrackedDataHandler (not served by any registry): how a tracked value type is written to and read from packets.
package net.minecraft;

public interface class_2941<T> {
    class_9139<class_9129, T> codec();

    default class_2940<T> method_12717(int id) { return new class_2940<>(id, this); }
}
