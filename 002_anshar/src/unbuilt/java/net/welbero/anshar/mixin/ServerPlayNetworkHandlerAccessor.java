/*
 * Lets other code read and overwrite the handler's private pending-teleport position and id, with
 * Mixin generating each method body from the field named in its @Accessor.
 */
package net.welbero.anshar.mixin;

import net.minecraft.server.network.ServerPlayNetworkHandler;
import net.minecraft.util.math.Vec3d;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the pending teleport position and id of the network handler.
 */
@Mixin(ServerPlayNetworkHandler.class)
public interface ServerPlayNetworkHandlerAccessor {
    /**
     * The getter and setter both name this field, so they read and write the same value.
     */
    @Accessor("requestedTeleportPos")
    Vec3d anshar$getRequestedTeleportPos();

    @Accessor("requestedTeleportPos")
    void anshar$setRequestedTeleportPos(Vec3d pos);

    /**
     * Same getter and setter pairing, here for the int teleport id field.
     */
    @Accessor("requestedTeleportId")
    int anshar$getRequestedTeleportId();

    @Accessor("requestedTeleportId")
    void anshar$setRequestedTeleportId(int id);
}
