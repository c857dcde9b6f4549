// Stand-in for Minecraft's RenderLayer (not served by any registry): a named layer with its format and phases; factories cache one layer per texture.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 extends class_4668 {
    private static final Map<String, class_1921> CACHE = new ConcurrentHashMap<>();
    public final class_293 format;
    public final class_293.class_5596 drawMode;
    public final int bufferSize;
    public final boolean hasCrumbling, translucent;
    public final class_4688 phases;

    /**
     * The begin and end actions are ignored here, while Minecraft runs them before and after each
     * draw with this layer.
     */
    public class_1921(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize, boolean hasCrumbling, boolean translucent, Runnable begin, Runnable end) {
        this(name, format, drawMode, bufferSize, hasCrumbling, translucent, (class_4688) null);
    }

    private class_1921(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize, boolean hasCrumbling, boolean translucent, class_4688 phases) {
        super(name);
        this.format = format; this.drawMode = drawMode; this.bufferSize = bufferSize;
        this.hasCrumbling = hasCrumbling; this.translucent = translucent; this.phases = phases;
    }

    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize, boolean hasCrumbling, boolean translucent, class_4688 phases) {
        return new class_1921(name, format, drawMode, bufferSize, hasCrumbling, translucent, phases);
    }

    private static class_1921 cached(String kind, Object texture) {
        String key = texture == null ? kind : kind + "(" + texture + ")";
        // Every kind gets the same format, draw mode, 256 buffer size, crumbling and no
        // translucency, while Minecraft gives each kind its own settings (entity_translucent, for
        // one, is translucent).
        return CACHE.computeIfAbsent(key, k -> new class_1921(k, class_290.field_1580, class_293.class_5596.field_27382, 256, true, false, (class_4688) null));
    }

    public static class_1921 method_23026(class_2960 texture) { return cached("eyes", texture); }
    public static class_1921 method_23578(class_2960 texture) { return cached("entity_cutout_no_cull", texture); }
    public static class_1921 method_23580(class_2960 texture) { return cached("entity_translucent", texture); }
    public static class_1921 method_42600(class_2960 texture) { return cached("entity_translucent_emissive", texture); }
    public static class_1921 method_23594() { return cached("lightning", null); }
    public static class_1921 method_49042() { return cached("debug_quads", null); }
    public static class_1921 method_51785() { return cached("gui_overlay", null); }

    /** The phases a layer is built from. */
    public static final class class_4688 {
        public final List<class_4668> phases;

        private class_4688(List<class_4668> phases) { this.phases = List.copyOf(phases); }

        public static class_4689 method_23598() { return new class_4689(); }

        public static final class class_4689 {
            private final List<class_4668> phases = new ArrayList<>();

            private class_4689 add(class_4668 phase) { phases.add(phase); return this; }

            public class_4689 method_34578(class_4668 program) { return add(program); }
            public class_4689 method_23609(class_4668 lineWidth) { return add(lineWidth); }
            public class_4689 method_23615(class_4668 transparency) { return add(transparency); }
            public class_4689 method_23604(class_4668 depthTest) { return add(depthTest); }
            public class_4689 method_23616(class_4668 writeMask) { return add(writeMask); }
            public class_4689 method_23603(class_4668 cull) { return add(cull); }
            public class_4689 method_23610(class_4668 target) { return add(target); }
            /**
             * affectsOutline is ignored here; in Minecraft it sets the layer's outline mode.
             */
            public class_4688 method_23617(boolean affectsOutline) { return new class_4688(phases); }
        }
    }
}
