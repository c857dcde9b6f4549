/*
 * Creates the mod's sound constants when the class loads, and hands each one to
 * class_2378.method_10230 with class_7923.field_41172 when init runs, then chains to
 * GamblerSounds.init. The constants are built from AnsharIds ids at class initialization, so they
 * exist before init is called. Their registration happens only through init, and only on its first
 * call.
 */
package net.welbero.anshar.bridge;

import net.welbero.anshar.gambler.GamblerSounds;
import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class AnsharSounds {

    /**
     * The field name and its id differ here: the constant is built from "beefly", and init passes
     * it under that same id, so renaming either one must keep the two strings in step.
     */
    public static final class_3414 SHEN_FLY = class_3414.method_47908(AnsharIds.id("beefly"));
    public static final class_3414 RETURN_BY_DEATH = class_3414.method_47908(AnsharIds.id("return_by_death"));
    public static final class_3414 SUBARU_WIN_BGM = class_3414.method_47908(AnsharIds.id("subaru_win_bgm"));
    public static final class_3414 FATED_SHOWDOWN_MAIN = class_3414.method_47908(AnsharIds.id("fated_showdown_main"));
    /**
     * This id contains a dot, music_disc.fated_showdown, and init repeats that exact string when
     * it hands the constant over.
     */
    public static final class_3414 FATED_SHOWDOWN_DISC = class_3414.method_47908(AnsharIds.id("music_disc.fated_showdown"));
    public static final class_3414 SPRINGTRAP_TRANSFORM = class_3414.method_47908(AnsharIds.id("springtrap_transform"));
    public static final class_3414 SPRINGTRAP_ATTACK = class_3414.method_47908(AnsharIds.id("springtrap_attack"));
    public static final class_3414 SPRINGTRAP_DASH = class_3414.method_47908(AnsharIds.id("springtrap_dash"));
    public static final class_3414 SPRINGTRAP_TRAP_PLACE = class_3414.method_47908(AnsharIds.id("springtrap_trap_place"));
    public static final class_3414 SPRINGTRAP_TRAP_TRIGGER = class_3414.method_47908(AnsharIds.id("springtrap_trap_trigger"));
    public static final class_3414 SPRINGTRAP_BREAK_DOOR = class_3414.method_47908(AnsharIds.id("springtrap_break_door"));
    public static final class_3414 SPRINGTRAP_IDLE = class_3414.method_47908(AnsharIds.id("springtrap_idle"));
    public static final class_3414 SPRINGTRAP_DEATH = class_3414.method_47908(AnsharIds.id("springtrap_death"));
    public static final class_3414 SPRINGTRAP_FINALCUT_FOOTSTEP = class_3414.method_47908(AnsharIds.id("springtrap_finalcut_footstep"));
    public static final class_3414 SPRINGTRAP_FRENZY_BGM = class_3414.method_47908(AnsharIds.id("springtrap_frenzy_bgm"));
    public static final class_3414 SPRINGTRAP_THROW = class_3414.method_47908(AnsharIds.id("springtrap_throw"));
    /**
     * Guards init. It is false until the first call and is never reset, so init runs its body once
     * per class load.
     */
    private static boolean initialized;

    private AnsharSounds() {
    }

    public static void init() {
        // Repeat calls return here, so no constant is passed to class_2378.method_10230 a second
        // time, and GamblerSounds.init is also reached only once.
        if (initialized) {
            return;
        }
        // The flag is set before any of the calls below, so if one of them throws, a later init
        // call still returns early instead of retrying.
        initialized = true;
        // Each line passes the same id string its constant was built from above. A constant added
        // to the field list needs a matching line here, or it is never handed over.
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("beefly"), SHEN_FLY);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("return_by_death"), RETURN_BY_DEATH);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("subaru_win_bgm"), SUBARU_WIN_BGM);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("fated_showdown_main"), FATED_SHOWDOWN_MAIN);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("music_disc.fated_showdown"), FATED_SHOWDOWN_DISC);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_transform"), SPRINGTRAP_TRANSFORM);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_attack"), SPRINGTRAP_ATTACK);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_dash"), SPRINGTRAP_DASH);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_trap_place"), SPRINGTRAP_TRAP_PLACE);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_trap_trigger"), SPRINGTRAP_TRAP_TRIGGER);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_break_door"), SPRINGTRAP_BREAK_DOOR);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_idle"), SPRINGTRAP_IDLE);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_death"), SPRINGTRAP_DEATH);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_finalcut_footstep"), SPRINGTRAP_FINALCUT_FOOTSTEP);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_frenzy_bgm"), SPRINGTRAP_FRENZY_BGM);
        class_2378.method_10230(class_7923.field_41172, AnsharIds.id("springtrap_throw"), SPRINGTRAP_THROW);
        // The gambler's sound events, which the gambler presentation plays.
        GamblerSounds.init();
    }
}
