// Stand-in for Minecraft's Screen (not served by any registry): title, size, client and the widgets it adds; renders them into a DrawContext.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** The widgets on the screen, in the order they were added (the live list). */
    public List<class_339> method_25396() { return children; }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : List.copyOf(children)) child.method_25394(context, mouseX, mouseY, delta);
    }

    /** The darkening over the world behind the widgets (the blur is not stood in). */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Always draws the in-world texture; Minecraft draws a panorama and the plain menu texture
        // when no world is loaded.
        context.method_25290(class_2960.method_60656("textures/gui/inworld_menu_background.png"), 0, 0, 0, 0, field_22789, field_22790, 32, 32);
    }

    protected <T extends class_339> T method_37063(T widget) { children.add(widget); return widget; }

    protected void method_37066(class_339 widget) { children.remove(widget); }

    protected void method_37067() { children.clear(); }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public void method_25419() { if (field_22787 != null) field_22787.method_1507(null); }

    public void method_25432() {}

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) { method_25419(); return true; }
        // Offers the key to each widget in turn; Minecraft gives it only to the focused one.
        for (class_339 child : List.copyOf(children)) if (child.method_25404(keyCode, scanCode, modifiers)) return true;
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        for (class_339 child : List.copyOf(children)) if (child.method_25370() && child.method_25400(chr, modifiers)) return true;
        return false;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                for (class_339 other : children) other.method_25365(other == child);
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Offers the scroll to each widget; Minecraft gives it only to the one under the mouse.
        for (class_339 child : List.copyOf(children)) if (child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        return false;
    }
}
