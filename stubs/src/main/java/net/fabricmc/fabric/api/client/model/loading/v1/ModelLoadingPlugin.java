// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
package net.fabricmc.fabric.api.client.model.loading.v1;

public class ModelLoadingPlugin {
}
