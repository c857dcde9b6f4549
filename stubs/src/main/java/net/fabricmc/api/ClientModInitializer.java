// Stand-in skeleton (generated; to be filled): net.fabricmc.api.ClientModInitializer
package net.fabricmc.api;

public interface ClientModInitializer {
}
