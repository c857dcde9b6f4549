// Stand-in for Minecraft's ButtonWidget (not served by any registry): a labelled button that runs its press action when pressed or clicked.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;
    protected final class_4241 field_22767;
    protected final class_7841 field_40755;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
        this.field_40755 = narration;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** Runs the press action, as a click does. */
    public void method_25306() { field_22767.onPress(this); }

    @Override public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370() || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        // No click sound plays here, unlike Minecraft, which plays one before the press action.
        method_25306();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws only the label, centred and coloured by the active flag, with no button sprite
        // behind it, unlike Minecraft, which draws the sprite first.
        class_310 client = class_310.method_1551();
        method_48589(context, client == null ? new class_327() : client.field_1772, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    public void method_48589(class_332 context, class_327 textRenderer, int color) {
        class_2561 message = method_25369();
        context.method_27534(textRenderer, message, method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2, color);
    }

    @FunctionalInterface
    public interface class_4241 { void onPress(class_4185 button); }

    @FunctionalInterface
    public interface class_7841 { class_5250 createNarrationMessage(Supplier<class_5250> textSupplier); }

    /** Builder of a button. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        public class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }
        public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }
        public class_7840 method_46434(int x, int y, int width, int height) { return method_46433(x, y).method_46437(width, height); }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress, field_40754); }
    }
}
