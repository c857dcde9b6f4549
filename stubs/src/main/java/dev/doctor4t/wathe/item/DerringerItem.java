// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.item.DerringerItem
package dev.doctor4t.wathe.item;

public class DerringerItem {
}
