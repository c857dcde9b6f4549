// Stand-in for Minecraft's DamageType (not served by any registry): the message id and exhaustion of a kind of damage.
package net.minecraft;

public record class_8110(String msgId, float exhaustion) {
    static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(class_2960.method_60656("damage_type"));

    /** A registry entry for a damage type under the given id (hosts make their own kinds this way). */
    public static class_6880<class_8110> entry(class_2960 id, String msgId) {
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, id), new class_8110(msgId, 0.1F));
    }
}
