// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (not served by any registry): an entity's id and current velocity.
package net.minecraft;

public record class_2743(int entityId, double velocityX, double velocityY, double velocityZ) implements class_2596<Object> {
    public class_2743(class_1297 entity) {
        this(entity.method_5628(), entity.method_18798().field_1352, entity.method_18798().field_1351, entity.method_18798().field_1350);
    }
}
