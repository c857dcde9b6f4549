// Stand-in for Minecraft's TextFieldWidget (not served by any registry): an editable text line with cursor, length limit, suggestion and change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32, cursor;
    private String suggestion;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        if (changedListener != null) changedListener.accept(this.text);
    }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text.substring(0, maxLength));
    }

    public void method_1887(String suggestion) { this.suggestion = suggestion; }

    /** Moves the cursor by the given number of characters. */
    public void method_1878(int offset) { cursor = Math.max(0, Math.min(text.length(), cursor + offset)); }

    public void method_1867(String insert) {
        String next = text.substring(0, cursor) + insert + text.substring(cursor);
        if (next.length() > maxLength) return;
        int at = cursor + insert.length();
        method_1852(next);
        cursor = at;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22763 || !field_22764 || chr < ' ' || chr == 127) return false;
        method_1867(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        // Only Backspace, Delete and the Right and Left arrows are handled; Minecraft also handles
        // Home, End, selection and shortcuts such as paste.
        switch (keyCode) {
            case 259 -> { if (cursor > 0) { int at = cursor - 1; method_1852(text.substring(0, at) + text.substring(cursor)); cursor = at; } return true; }
            case 261 -> { if (cursor < text.length()) { int at = cursor; method_1852(text.substring(0, at) + text.substring(at + 1)); cursor = at; } return true; }
            case 262 -> { method_1878(1); return true; }
            case 263 -> { method_1878(-1); return true; }
            default -> { return false; }
        }
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Shows the suggestion in square brackets, unlike Minecraft, which draws it in grey after
        // the text.
        String shown = text.isEmpty() && suggestion == null ? method_25369().getString() : text + (suggestion == null || suggestion.isEmpty() ? "" : "[" + suggestion + "]");
        context.method_51433(textRenderer, shown, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xE0E0E0, true);
    }
}
