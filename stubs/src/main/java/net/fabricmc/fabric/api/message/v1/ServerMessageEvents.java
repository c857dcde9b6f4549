// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.message.v1.ServerMessageEvents
package net.fabricmc.fabric.api.message.v1;

public class ServerMessageEvents {
}
