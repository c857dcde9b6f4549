// Stand-in for Minecraft's InventoryScreen (not served by any registry): the player's own inventory screen over its inventory menu.
package net.minecraft;

public class class_490 extends class_437 {
    protected final class_1723 field_2797;
    protected final class_1661 field_29347;
    protected int field_2776, field_2800, field_2792 = 176, field_2779 = 166;

    public class_490(class_1657 player) {
        super(class_2561.method_43471("container.crafting"));
        this.field_2797 = player.field_7498;
        this.field_29347 = player.method_31548();
    }

    public class_1723 method_17577() { return field_2797; }

    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override public boolean method_25421() { return false; }
}
