// Stand-in for Minecraft's RegistryWrapper (not served by any registry): the registry lookup handed to NBT readers/writers.
package net.minecraft;

public interface class_7225<T> {
    /** WrapperLookup */
    interface class_7874 {
    }
}
