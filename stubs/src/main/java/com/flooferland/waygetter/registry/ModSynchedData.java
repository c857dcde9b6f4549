// Stand-in for waygetter's ModSynchedData (not served by any registry): the tracked player values it adds (flashlight battery, 0..1).
package com.flooferland.waygetter.registry;

import net.minecraft.class_1657;
import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2945;
import net.minecraft.class_9139;

public final class ModSynchedData {
    private static final class_2941<Float> FLOAT = () -> class_9139.method_56438((Float value, net.minecraft.class_9129 buf) -> buf.method_52941(value),
            buf -> buf.readFloat());
    /** Created after FLOAT, which its tracked value needs. */
    public static final ModSynchedData INSTANCE = new ModSynchedData();
    /** Registered against the player class, as waygetter's player mixin does; a player's tracker holds it only if that mixin ran. */
    private final class_2940<Float> flashlightBattery = class_2945.method_12791(class_1657.class, FLOAT);

    private ModSynchedData() {}
    public class_2940<Float> getFlashlightBattery() { return flashlightBattery; }
}
