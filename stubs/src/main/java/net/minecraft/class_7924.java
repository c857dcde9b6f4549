// Stand-in for Minecraft's RegistryKeys (not served by any registry): the keys naming each registry.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}
    private static <T> class_5321<class_2378<T>> key(String id) { return class_5321.method_29180(class_2960.method_60656(id)); }
    public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    public static final class_5321<class_2378<class_3414>> field_41225 = key("sound_event");
    /**
     * The particle registry key is typed by Object here, where the game types it by ParticleType.
     */
    public static final class_5321<class_2378<Object>> field_41210 = key("particle_type");
    public static final class_5321<class_2378<class_1291>> field_41208 = key("mob_effect");
    public static final class_5321<class_2378<class_9331<?>>> field_49659 = key("data_component_type");
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
}
