// Stand-in for waygetter's ModItems (not served by any registry): the waygetter items the mod hands out and checks for.
package com.flooferland.waygetter.registry;

import net.minecraft.class_1792;

public enum ModItems {
    Flashlight,
    Tattletail;

    private final class_1792 item = new class_1792(new class_1792.class_1793().method_7889(1));

    public class_1792 getItem() { return item; }
}
