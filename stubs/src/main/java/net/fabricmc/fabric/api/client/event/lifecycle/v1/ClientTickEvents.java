// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
