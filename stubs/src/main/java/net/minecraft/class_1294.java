// Stand-in for Minecraft's StatusEffects (not served by any registry): the vanilla effects the mod applies, as registry entries under minecraft ids.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}
    private static final class_5321<class_2378<class_1291>> REGISTRY = class_5321.method_29180(class_2960.method_60656("mob_effect"));

    private static class_6880<class_1291> register(String id, class_4081 category, int color) {
        class_1291 effect = new class_1291(category, color);
        effect.name = "minecraft:" + id;
        // Builds a reference entry directly and adds it to no registry, unlike the game, which
        // registers each effect in its status-effect registry.
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, class_2960.method_60656(id)), effect);
    }

    /**
     * These effects carry only a category and colour: unlike the game's, speed and slowness change
     * no movement attribute, and poison, wither and regeneration do nothing per tick.
     */
    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271, 0x33EBFF);
    public static final class_6880<class_1291> field_5909 = register("slowness", class_4081.field_18272, 0x8BAFE0);
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", class_4081.field_18272, 0x4A4217);
    public static final class_6880<class_1291> field_5913 = register("jump_boost", class_4081.field_18271, 0xFDFF84);
    public static final class_6880<class_1291> field_5916 = register("nausea", class_4081.field_18272, 0x551D4A);
    public static final class_6880<class_1291> field_5924 = register("regeneration", class_4081.field_18271, 0xCD5CAB);
    public static final class_6880<class_1291> field_5907 = register("resistance", class_4081.field_18271, 0x9146F0);
    public static final class_6880<class_1291> field_5905 = register("invisibility", class_4081.field_18271, 0xF6F6F6);
    public static final class_6880<class_1291> field_5919 = register("blindness", class_4081.field_18272, 0x1F1F23);
    public static final class_6880<class_1291> field_5925 = register("night_vision", class_4081.field_18271, 0xC2FF66);
    public static final class_6880<class_1291> field_5911 = register("weakness", class_4081.field_18272, 0x484D48);
    public static final class_6880<class_1291> field_5899 = register("poison", class_4081.field_18272, 0x87A363);
    public static final class_6880<class_1291> field_5920 = register("wither", class_4081.field_18272, 0x736156);
    public static final class_6880<class_1291> field_5898 = register("absorption", class_4081.field_18271, 0x2552A5);
    public static final class_6880<class_1291> field_5912 = register("glowing", class_4081.field_18273, 0x94A061);
    public static final class_6880<class_1291> field_5902 = register("levitation", class_4081.field_18272, 0xCEFFFF);
    public static final class_6880<class_1291> field_5906 = register("slow_falling", class_4081.field_18271, 0xF3CFB9);
    public static final class_6880<class_1291> field_38092 = register("darkness", class_4081.field_18272, 0x292721);
}
