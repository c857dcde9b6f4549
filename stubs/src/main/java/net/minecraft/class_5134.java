// Stand-in for Minecraft's EntityAttributes (not served by any registry): the vanilla attributes the mod reads, as registry entries.
package net.minecraft;

public final class class_5134 {
    private class_5134() {}
    private static final class_5321<class_2378<class_1320>> REGISTRY = class_5321.method_29180(class_2960.method_60656("attribute"));

    /**
     * Builds a reference entry without adding the attribute to any registry, unlike Minecraft,
     * which registers each attribute in its attribute registry.
     */
    private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
        class_1320 attribute = new class_1320("attribute.name." + id, fallback, min, max);
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, class_2960.method_60656(id)), attribute);
    }

    /** MAX_HEALTH */ public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20.0, 1.0, 1024.0);
    /** MOVEMENT_SPEED */ public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    /** ATTACK_DAMAGE */ public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    /** ARMOR */ public static final class_6880<class_1320> field_23724 = register("generic.armor", 0.0, 0.0, 30.0);
    /** ARMOR_TOUGHNESS */ public static final class_6880<class_1320> field_23725 = register("generic.armor_toughness", 0.0, 0.0, 20.0);
    /** JUMP_STRENGTH */ public static final class_6880<class_1320> field_23728 = register("generic.jump_strength", 0.42, 0.0, 32.0);
}
