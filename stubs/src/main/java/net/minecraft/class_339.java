// Stand-in for Minecraft's ClickableWidget (not served by any registry): a widget with position, size, message, active/visible/hover/focus state.
package net.minecraft;

public abstract class class_339 {
    private int x, y;
    public int field_22758, field_22759;
    public boolean field_22763 = true, field_22764 = true;
    protected boolean field_22762;
    private boolean focused;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.field_22758 = width; this.field_22759 = height; this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public boolean method_49606() { return field_22762; }
    public boolean method_25370() { return focused; }
    public void method_25365(boolean focused) { this.focused = focused; }
    public boolean method_25367() { return field_22762 || focused; }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(double mouseX, double mouseY) {}

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No press sound plays on a click here, unlike Minecraft, which plays the button click
        // sound before onClick.
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean method_25400(char chr, int modifiers) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
}
