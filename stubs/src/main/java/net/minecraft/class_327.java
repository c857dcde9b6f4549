// Stand-in for Minecraft's TextRenderer (not served by any registry): measures text as 6 pixels per character and wraps it; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    public int method_30880(class_5481 text) { return method_1727(text.text()); }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(cut).stripLeading();
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }

    public int method_44378(class_2561 text, int maxWidth) { return field_2000 * method_1728(text, maxWidth).size(); }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 consumers, class_6415 layerType, int background, int light) {
        return (int) x + method_27525(text);
    }

    /** How a string is layered in the world. */
    public enum class_6415 { field_33993, field_33994, field_33995 }
}
