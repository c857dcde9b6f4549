// Stand-in for Minecraft's PostEffectProcessor (not served by any registry): loads its shader json and keeps size and uniforms; draws nothing.
package net.minecraft;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class class_279 implements AutoCloseable {
    private final class_2960 id;
    private final class_276 target;
    private final Map<String, Float> uniforms = new HashMap<>();
    private int width, height;
    private float time;
    private boolean closed;

    public class_279(class_1060 textures, class_3300 resources, class_276 framebuffer, class_2960 id) throws IOException {
        this.id = id;
        this.target = framebuffer;
        try (var reader = resources.method_14489(id).method_43039()) {
            // Parsed only for validity; Minecraft builds passes from it.
            com.google.gson.JsonParser.parseReader(reader);
        } catch (com.google.gson.JsonParseException e) {
            throw new IOException("Invalid post effect " + id, e);
        }
    }

    public void method_1259(int width, int height) { this.width = width; this.height = height; }
    /**
     * Stored only; Minecraft applies it to each pass's shader.
     */
    public void method_57799(String name, float value) { uniforms.put(name, value); }
    public Float uniform(String name) { return uniforms.get(name); }
    public void method_1258(float tickDelta) { if (closed) throw new IllegalStateException("closed"); time += tickDelta; }
    @Override public void close() { closed = true; }
}
