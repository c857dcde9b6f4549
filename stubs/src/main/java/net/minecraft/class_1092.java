// Stand-in for Minecraft's BakedModelManager (not served by any registry): baked models by id, with the missing model as fallback.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final class_1087 missing = new class_1087(class_2960.method_60656("builtin/missing"), false);
    private final Map<class_2960, class_1087> models = new HashMap<>();

    public class_1087 method_4744() { return missing; }
    public class_1087 getModel(class_2960 id) { return models.getOrDefault(id, missing); }
    public void put(class_2960 id, class_1087 model) { models.put(id, model); }
}
