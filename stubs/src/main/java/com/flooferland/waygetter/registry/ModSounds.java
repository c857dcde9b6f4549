// Stand-in for waygetter's ModSounds (not served by any registry): waygetter sound events under the "waygetter" namespace.
package com.flooferland.waygetter.registry;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public enum ModSounds {
    TattleBarkGiveMeATreat("tattle_bark_give_me_a_treat");

    private final class_3414 event;

    ModSounds(String path) { event = class_3414.method_47908(class_2960.method_60655("waygetter", path)); }
    public class_3414 getEvent() { return event; }
}
