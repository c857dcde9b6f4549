// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
package net.fabricmc.fabric.api.client.command.v2;

public class ClientCommandRegistrationCallback {
}
