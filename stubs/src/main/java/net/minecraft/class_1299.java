// Stand-in for Minecraft's EntityType (not served by any registry): a factory plus size for one kind of entity.
package net.minecraft;

/**
 * Unlike Minecraft's EntityType, this stub keeps only a factory, a spawn group, a width and a
 * height, and none of the real type's other settings such as tracking range or fire immunity.
 * Types made by the builder get their translation key from their registry id the first time it is
 * asked for.
 */
public final class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    private final class_4049<T> factory;
    private final class_1311 group;
    private final float width, height;
    private String translationKey;

    private class_1299(class_4049<T> factory, class_1311 group, float width, float height, String translationKey) {
        this.factory = factory; this.group = group; this.width = width; this.height = height; this.translationKey = translationKey;
    }
    private static <T extends class_1297> class_1299<T> vanilla(String id, class_4049<T> factory, float w, float h) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), new class_1299<>(factory, class_1311.field_17715, w, h, "entity.minecraft." + id));
    }
    public static final class_1299<class_1542> field_6052 = vanilla("item", class_1542::new, 0.25F, 0.25F);
    public static final class_1299<class_1685> field_6127 = vanilla("trident", class_1685::new, 0.5F, 0.5F);
    /** PLAYER: players are not built from this factory (they need a profile) */
    public static final class_1299<class_1657> field_6097 = vanilla("player", null, 0.6F, 1.8F);

    /** create(world): a new entity of this type, not yet spawned */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }
    public String method_5882() {
        if (translationKey == null) { class_2960 id = class_7923.field_41177.method_10221(this); translationKey = id == null ? "entity.unregistered" : "entity." + id.method_42094(); }
        return translationKey;
    }
    @SuppressWarnings("unchecked") @Override public T method_31796(class_1297 e) { return e != null && e.method_5864() == this ? (T) e : null; }
    @Override public Class<? extends class_1297> method_31794() { return class_1297.class; }
    float width() { return width; }
    float height() { return height; }
    @Override public String toString() { class_2960 id = class_7923.field_41177.method_10221(this); return id == null ? "unregistered_entity_type" : id.toString(); }

    /** EntityFactory */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> { T create(class_1299<T> type, class_1937 world); }

    /** Builder */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 group;
        private float width = 0.6F, height = 1.8F;
        private class_1300(class_4049<T> factory, class_1311 group) { this.factory = factory; this.group = group; }
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) { return new class_1300<>(factory, group); }
        public class_1300<T> method_17687(float width, float height) { this.width = width; this.height = height; return this; }
        /** build(id) */
        public class_1299<T> method_5905(String id) { return new class_1299<>(factory, group, width, height, null); }
    }
}
