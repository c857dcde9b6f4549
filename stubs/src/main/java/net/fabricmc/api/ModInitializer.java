// Stand-in skeleton (generated; to be filled): net.fabricmc.api.ModInitializer
package net.fabricmc.api;

public interface ModInitializer {
}
