/*
 * Declares the Gambler sound events, each built from an id with a "gambler." prefix through
 * AnsharIds, and adds them to the sound registry when init is called. The fields are created when
 * the class loads, but nothing is registered until init runs. The initialized flag makes any later
 * call return at once, so each sound is registered only once.
 */
package net.welbero.anshar.gambler;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class GamblerSounds {
    public static final class_3414 MAGNIFIER = sound("magnifier");
    public static final class_3414 CIGARETTE = sound("cigarette");
    public static final class_3414 BEER = sound("beer");
    public static final class_3414 HANDCUFFS = sound("handcuffs");
    public static final class_3414 SCALPEL = sound("scalpel");
    public static final class_3414 PHONE = sound("phone");
    public static final class_3414 INVERTER = sound("inverter");
    public static final class_3414 SHOTGUN_FIRE = sound("shotgun_fire");
    public static final class_3414 SHOTGUN_MISFIRE = sound("shotgun_misfire");
    public static final class_3414 SHOTGUN_INSPECT = sound("shotgun_inspect");
    public static final class_3414 RELOAD = sound("reload");
    public static final class_3414 TABLE_SPAWN = sound("table_spawn");
    public static final class_3414 TABLE_REMOVE = sound("table_remove");
    public static final class_3414 TABLE_AMBIENCE = sound("table_ambience");
    public static final class_3414 COUNTER_START = sound("counter_start");
    public static final class_3414 COUNTER_TICK = sound("counter_tick");
    public static final class_3414 FAULT_EMPTY = sound("fault_empty");
    public static final class_3414 COUNTER_REMOVE = sound("counter_remove");
    private static boolean initialized;

    private GamblerSounds() {}

    private static class_3414 sound(String name) {
        return class_3414.method_47908(AnsharIds.id("gambler." + name));
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        // Only the sounds listed in this array are registered, so a new field has to be added here
        // too. Each sound is registered under the id it was built with.
        for (class_3414 sound : new class_3414[]{
            MAGNIFIER, CIGARETTE, BEER, HANDCUFFS, SCALPEL, PHONE, INVERTER,
            SHOTGUN_FIRE, SHOTGUN_MISFIRE, SHOTGUN_INSPECT, RELOAD, TABLE_SPAWN,
            TABLE_REMOVE, TABLE_AMBIENCE, COUNTER_START, COUNTER_TICK, FAULT_EMPTY,
            COUNTER_REMOVE
        }) class_2378.method_10230(class_7923.field_41172, sound.method_14833(), sound);
    }
}
