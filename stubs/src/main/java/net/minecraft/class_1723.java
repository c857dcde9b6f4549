// Stand-in for Minecraft's PlayerScreenHandler (not served by any registry): the player's inventory menu.
package net.minecraft;

public class class_1723 extends class_1703 {
    public final class_1661 inventory;
    public final boolean onServer;
    public final class_1657 owner;

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) { this.inventory = inventory; this.onServer = onServer; this.owner = owner; }
}
