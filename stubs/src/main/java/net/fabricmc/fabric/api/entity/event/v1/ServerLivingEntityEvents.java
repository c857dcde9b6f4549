// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerLivingEntityEvents {
}
