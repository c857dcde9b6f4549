// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.screen.v1.Screens
package net.fabricmc.fabric.api.client.screen.v1;

public class Screens {
}
