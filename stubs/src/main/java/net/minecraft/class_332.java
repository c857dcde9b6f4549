// Stand-in for Minecraft's DrawContext (not served by any registry): records every text, item, texture and fill drawn, for reading back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One drawn element: kind (text, item, texture, fill, tooltip, ...), position, colour and its text. */
    public record Drawn(String kind, int x, int y, int color, String text) {
        @Override public String toString() { return kind + " @" + x + "," + y + (color != 0 ? " #" + Integer.toHexString(color) : "") + (text.isEmpty() ? "" : ": " + text); }
    }

    private final class_310 client;
    private final class_4597 consumers;
    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();
    private final int width, height;
    private int scissors;

    public class_332(class_310 client, class_4597 consumers) {
        this.client = client;
        this.consumers = consumers;
        // Size taken once here, 427 by 240 without a client or window; Minecraft reads the scaled
        // window size on each call.
        class_1041 window = client == null ? null : client.method_22683();
        this.width = window == null ? 427 : window.method_4486();
        this.height = window == null ? 240 : window.method_4502();
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() { return List.copyOf(drawn); }

    private void record(String kind, int x, int y, int color, String text) { drawn.add(new Drawn(kind, x, y, color, text == null ? "" : text)); }

    public int method_51421() { return width; }
    public int method_51443() { return height; }
    public class_4587 method_51448() { return matrices; }

    /**
     * Only counts open scissor regions and clips nothing, unlike Minecraft, which limits later
     * drawing to the rectangle.
     */
    public void method_44379(int x1, int y1, int x2, int y2) { scissors++; }
    public void method_44380() { if (scissors > 0) scissors--; }
    /**
     * Ignores the colour, unlike Minecraft, which tints later draws with it.
     */
    public void method_51422(float r, float g, float b, float a) {}

    public void method_25294(int x1, int y1, int x2, int y2, int color) { record("fill", x1, y1, color, (x2 - x1) + "x" + (y2 - y1)); }
    public void method_25296(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { record("gradient", x1, y1, colorFrom, (x2 - x1) + "x" + (y2 - y1)); }
    public void method_51740(class_1921 layer, int x1, int y1, int x2, int y2, int colorFrom, int colorTo, int z) { record("gradient", x1, y1, colorFrom, (x2 - x1) + "x" + (y2 - y1)); }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, color, text);
        return x + renderer.method_1727(text);
    }
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) { return method_51433(renderer, text.getString(), x, y, color, shadow); }
    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) { return method_51433(renderer, text.text(), x, y, color, shadow); }
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) { return method_51439(renderer, text, x, y, color, true); }
    public int method_35720(class_327 renderer, class_5481 text, int x, int y, int color) { return method_51430(renderer, text, x, y, color, true); }
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true); }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) { record("tooltip", x, y, 0, text.getString()); }
    public void method_51447(class_327 renderer, List<? extends class_5481> lines, int x, int y) {
        for (class_5481 line : lines) { record("tooltip", x, y, 0, line.text()); y += renderer.field_2000; }
    }

    public void method_51427(class_1799 stack, int x, int y) { record("item", x, y, 0, String.valueOf(stack)); }

    public void method_52706(class_2960 sprite, int x, int y, int width, int height) { record("sprite", x, y, 0, String.valueOf(sprite)); }
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { record("texture", x, y, 0, String.valueOf(texture)); }
}
