// Stand-in for Minecraft's BlockEntityType (not served by any registry): makes the block entity of a block at a position.
package net.minecraft;

public final class class_2591<T extends class_2586> {
    private final class_2592<? extends T> factory;

    public class_2591(class_2592<? extends T> factory) { this.factory = factory; }
    /** instantiate(pos, state) */
    public T method_11032(class_2338 pos, class_2680 state) { return factory.create(pos, state); }

    /** BlockEntityFactory */
    @FunctionalInterface
    public interface class_2592<T extends class_2586> { T create(class_2338 pos, class_2680 state); }
}
