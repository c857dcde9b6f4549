// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
package net.fabricmc.fabric.api.resource;

public class SimpleSynchronousResourceReloadListener {
}
