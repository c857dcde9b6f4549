// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback
package net.fabricmc.fabric.api.client.item.v1;

public class ItemTooltipCallback {
}
