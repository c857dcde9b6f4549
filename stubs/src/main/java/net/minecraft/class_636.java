// Stand-in for Minecraft's ClientPlayerInteractionManager (not served by any registry): tracks the selected hotbar slot and tells the server when it changes.
package net.minecraft;

public class class_636 {
    private final class_310 field_3712;
    private final class_634 field_3720;
    private int field_3721;

    public class_636(class_310 client, class_634 networkHandler) { this.field_3712 = client; this.field_3720 = networkHandler; }

    /** Sends the selected slot when it differs from the last one sent. */
    public void method_2911() {
        int selected = field_3712.field_1724.method_31548().field_7545;
        if (selected != field_3721) {
            field_3721 = selected;
            field_3720.method_52787(new class_2868(selected));
        }
    }

}
