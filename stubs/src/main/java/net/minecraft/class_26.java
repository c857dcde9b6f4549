// Stand-in for Minecraft's PersistentStateManager (not served by any registry): per-world saved states by name, made on first use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();

    /** getOrCreate(type, name) */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        return (T) states.computeIfAbsent(name, n -> type.comp_1963().get());
    }
}
