// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerEntityWorldChangeEvents {
}
