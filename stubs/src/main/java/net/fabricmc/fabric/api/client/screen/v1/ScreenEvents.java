// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
package net.fabricmc.fabric.api.client.screen.v1;

public class ScreenEvents {
}
