// Stand-in for Minecraft's InGameHud (not served by any registry): the HUD; its render draws nothing itself (HUD callbacks and mixins add to it).
package net.minecraft;

public class class_329 {
    private final class_310 field_2035;

    public class_329(class_310 client) { this.field_2035 = client; }

    public class_327 method_1756() { return field_2035.field_1772; }

    /** Renders the HUD for one frame into the context. */
    public void method_1753(class_332 context, class_9779 tickCounter) {}
}
