// Stand-in for Minecraft's OptionsScreen (not served by any registry): the options screen over a parent screen.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 field_21335;
    private final class_315 field_21336;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.field_21335 = parent;
        this.field_21336 = options;
    }

    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> field_22787.method_1507(field_21335)).method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }
}
