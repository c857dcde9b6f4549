// Stand-in for Fabric API's KeyBindingHelper (not served by any registry): keeps the mod's key bindings in registration order.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Registers the binding and returns it; as Fabric does, a second binding under a translation key already held is refused. */
    public static synchronized class_304 registerKeyBinding(class_304 binding) {
        for (class_304 existing : BINDINGS) {
            if (existing == binding || existing.method_1431().equals(binding.method_1431())) {
                throw new RuntimeException("Attempted to register two key bindings with equal ID: " + binding.method_1431() + "!");
            }
        }
        BINDINGS.add(binding);
        return binding;
    }

    /** Every binding registered so far (the client's controls list). */
    public static synchronized List<class_304> getRegistered() {
        return Collections.unmodifiableList(new ArrayList<>(BINDINGS));
    }
}
