// Stand-in for Minecraft's ModelPredicateProviderRegistry (not served by any registry): item model predicates by item and id; rejects a duplicate.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> field_24446 = new HashMap<>();

    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        Map<class_2960, class_6395> byId = field_24446.computeIfAbsent(item, i -> new HashMap<>());
        if (byId.putIfAbsent(id, provider) != null) throw new IllegalStateException("Duplicate item predicate " + id);
    }

    public static class_6395 method_27878(class_1792 item, class_2960 id) { return field_24446.getOrDefault(item, Map.of()).get(id); }
}
