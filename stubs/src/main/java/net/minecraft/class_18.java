// Stand-in for Minecraft's PersistentState (not served by any registry): world-saved data with a dirty flag.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    /** writeNbt */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);
    /** markDirty */
    public void method_80() { dirty = true; }
    public boolean method_79() { return dirty; }

    /** Type: how to make a fresh state and how to read a saved one */
    public record class_8645<T extends class_18>(Supplier<T> comp_1963, BiFunction<class_2487, class_7225.class_7874, T> comp_1964, Object comp_1965) {}
}
