/*
 * Registers the mod's five entity types in the game's entity type registry and keeps each one in a
 * static field. init() builds every type with the same spawn group and its own width and height.
 * register() then turns each builder into a type named by the bare id and files it under the
 * namespaced id from AnsharIds.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.entity.AirdropEntity;
import net.welbero.anshar.entity.GamblerFaultDisplayEntity;
import net.welbero.anshar.entity.GamblerTableEntity;
import net.welbero.anshar.entity.HomemadeBombEntity;
import net.welbero.anshar.entity.SpringtrapThrowingAxeEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

/**
 * The mod's entity types, shared by both hosts. Every field is null until init() runs.
 */
public final class AnEntities {
    public static class_1299<AirdropEntity> AIRDROP;
    public static class_1299<HomemadeBombEntity> HOMEMADE_BOMB;
    public static class_1299<GamblerTableEntity> GAMBLER_TABLE;
    public static class_1299<GamblerFaultDisplayEntity> GAMBLER_FAULT_DISPLAY;
    public static class_1299<SpringtrapThrowingAxeEntity> SPRINGTRAP_THROWING_AXE;

    private AnEntities() {
    }

    /**
     * The guard tests only AIRDROP, which is set first, so it relies on every field being filled
     * in this one call.
     */
    public static void init() {
        // Idempotent, so a second call does not register the same ids again.
        if (AIRDROP != null) return;
        // Width then height in blocks, so the airdrop's box is one block on each side.
        AIRDROP = register("airdrop", class_1299.class_1300.<AirdropEntity>method_5903(AirdropEntity::new, class_1311.field_17715).method_17687(1.0F, 1.0F));
        // Thrown like a grenade, so it gets a grenade-sized box.
        HOMEMADE_BOMB = register("homemade_bomb", class_1299.class_1300.<HomemadeBombEntity>method_5903(HomemadeBombEntity::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
        // A box wider than it is tall: 1.5 blocks across and 1 block high.
        GAMBLER_TABLE = register("gambler_table", class_1299.class_1300.<GamblerTableEntity>method_5903(GamblerTableEntity::new, class_1311.field_17715).method_17687(1.5F, 1.0F));
        GAMBLER_FAULT_DISPLAY = register("gambler_fault_display", class_1299.class_1300.<GamblerFaultDisplayEntity>method_5903(GamblerFaultDisplayEntity::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
        SPRINGTRAP_THROWING_AXE = register("springtrap_throwing_axe", class_1299.class_1300.<SpringtrapThrowingAxeEntity>method_5903(SpringtrapThrowingAxeEntity::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
    }

    /**
     * Returns what the registry stores, so each field holds the registered type.
     */
    private static <T extends class_1297> class_1299<T> register(String id, class_1299.class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, AnsharIds.id(id), builder.method_5905(id));
    }
}
