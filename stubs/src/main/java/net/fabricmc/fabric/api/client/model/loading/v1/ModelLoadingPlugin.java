// Stand-in for Fabric API's ModelLoadingPlugin (not served by any registry): plugins run at model loading and name extra models to load.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** Runs every registered plugin as a model load does and returns the extra model ids they asked for. */
    static Set<class_2960> collectExtraModels() {
        Set<class_2960> ids = new LinkedHashSet<>();
        Context context = new Context() {
            @Override public void addModels(class_2960... models) { ids.addAll(List.of(models)); }
            @Override public void addModels(Collection<? extends class_2960> models) { ids.addAll(models); }
        };
        for (ModelLoadingPlugin plugin : PLUGINS) plugin.onInitializeModelLoader(context);
        return ids;
    }

    void onInitializeModelLoader(Context pluginContext);

    interface Context {
        void addModels(class_2960... ids);

        void addModels(Collection<? extends class_2960> ids);
    }
}
