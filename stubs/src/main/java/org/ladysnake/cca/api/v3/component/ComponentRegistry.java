// Stand-in for Cardinal Components' ComponentRegistry (not served by any registry): one key per component id.
package org.ladysnake.cca.api.v3.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class ComponentRegistry {
    private static final Map<class_2960, ComponentKey<?>> KEYS = new LinkedHashMap<>();

    private ComponentRegistry() {
    }

    /** The key for the id, made on first call; a later call must name the same component class. */
    @SuppressWarnings("unchecked")
    public static synchronized <C extends Component> ComponentKey<C> getOrCreate(class_2960 id, Class<C> componentClass) {
        ComponentKey<?> key = KEYS.get(id);
        if (key == null) {
            key = new ComponentKey<>(id, componentClass);
            KEYS.put(id, key);
        } else if (key.getComponentClass() != componentClass) {
            throw new IllegalStateException("Component " + id + " is already registered with class " + key.getComponentClass().getName()
                    + ", not " + componentClass.getName());
        }
        return (ComponentKey<C>) key;
    }

    public static synchronized ComponentKey<?> get(class_2960 id) {
        return KEYS.get(id);
    }

    public static synchronized List<ComponentKey<?>> keys() {
        return new ArrayList<>(KEYS.values());
    }
}
