// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
