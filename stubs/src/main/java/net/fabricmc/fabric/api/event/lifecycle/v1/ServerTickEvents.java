// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
package net.fabricmc.fabric.api.event.lifecycle.v1;

public interface ServerTickEvents {
    public static class EndTick {
    }
}
