// Stand-in skeleton (generated; to be filled): net.fabricmc.loader.api.FabricLoader
package net.fabricmc.loader.api;

public class FabricLoader {
}
