// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerLifecycleEvents {
}
