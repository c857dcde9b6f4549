// Stand-in for Minecraft's RenderTickCounter (not served by any registry): the fraction of a tick between the last tick and the frame.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
