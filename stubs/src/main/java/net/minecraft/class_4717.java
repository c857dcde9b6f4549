// Stand-in for Minecraft's ChatInputSuggestor (not served by any registry): follows a text field and draws the suggestion it was last refreshed with.
package net.minecraft;

public class class_4717 {
    private final class_310 client;
    private final class_437 owner;
    private final class_342 textField;
    private final class_327 textRenderer;
    private String refreshedText = "";

    public class_4717(class_310 client, class_437 owner, class_342 textField, class_327 textRenderer, boolean slashOptional, boolean suggestingWhenEmpty,
                      int inWindowIndexOffset, int maxSuggestionSize, boolean chatScreenSized, int color) {
        this.client = client; this.owner = owner; this.textField = textField; this.textRenderer = textRenderer;
    }

    /** Re-reads the text field. */
    public void method_23934() { refreshedText = textField.method_1882(); }

    public void method_23923(class_332 context, int mouseX, int mouseY) {
        if (!refreshedText.isEmpty()) context.method_51433(textRenderer, refreshedText, textField.method_46426(), textField.method_46427() + textField.field_22759 + 2, 0xAAAAAA, true);
    }
}
