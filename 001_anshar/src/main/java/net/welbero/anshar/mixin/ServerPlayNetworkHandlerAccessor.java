/*
 * Exposes class_3244's field_14119 (a class_243) and field_14123 (an int) as getters and setters,
 * so other code can read and overwrite both on a handler cast to this interface.
 */
package net.welbero.anshar.mixin;

import net.minecraft.class_243;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3244.class)
public interface ServerPlayNetworkHandlerAccessor {
    @Accessor("field_14119")
    class_243 anshar$getRequestedTeleportPos();

    @Accessor("field_14119")
    void anshar$setRequestedTeleportPos(class_243 requestedTeleportPos);

    @Accessor("field_14123")
    int anshar$getRequestedTeleportId();

    @Accessor("field_14123")
    void anshar$setRequestedTeleportId(int requestedTeleportId);
}
