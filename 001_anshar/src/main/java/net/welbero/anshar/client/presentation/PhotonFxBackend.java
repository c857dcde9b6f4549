/*
 * Effect backend contract: create returns a Handle for one packet and lifetime, which callers
 * update with positions and elapsed ticks, then close.
 */
package net.welbero.anshar.client.presentation;

import net.welbero.anshar.network.PhotonFxS2CPacket;
import net.minecraft.class_243;
import net.minecraft.class_638;

public interface PhotonFxBackend {
    Handle create(class_638 world, PhotonFxS2CPacket packet, int lifetime);

    interface Handle {
        void update(class_243 center, class_243 edge, int elapsed);

        void close();
    }
}
