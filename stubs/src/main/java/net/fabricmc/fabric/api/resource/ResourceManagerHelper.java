// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.resource.ResourceManagerHelper
package net.fabricmc.fabric.api.resource;

public class ResourceManagerHelper {
}
