// Stand-in for Minecraft's AttributeContainer (not served by any registry): an entity's attribute instances, made on first use.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final Map<class_1320, class_1324> instances = new LinkedHashMap<>();

    public class_5131() {}

    /** getCustomInstance: the entity's instance of the attribute */
    public class_1324 method_45329(class_6880<class_1320> attribute) {
        return instances.computeIfAbsent(attribute.comp_349(), a -> new class_1324(attribute));
    }
    /** getValue */
    public double method_26852(class_6880<class_1320> attribute) { return method_45329(attribute).method_6194(); }
    /** getBaseValue */
    public double method_26856(class_6880<class_1320> attribute) { return method_45329(attribute).method_6201(); }
}
