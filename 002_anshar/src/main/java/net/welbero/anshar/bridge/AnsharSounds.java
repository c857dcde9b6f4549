package net.welbero.anshar.bridge;

import net.minecraft.registry.Registries;
import net.minecraft.registry.Registry;
import net.minecraft.sound.SoundEvent;

/**
 * The sound events are built when the class loads but registered only in init. init must run while
 * the sound registry still accepts entries, during mod initialization before registries freeze.
 */
public final class AnsharSounds {

    /**
     * The id "beefly" differs from the field name. Each id string is written again in init, so
     * both places must change together.
     */
    public static final SoundEvent SHEN_FLY = SoundEvent.of(AnsharIds.id("beefly"));
    public static final SoundEvent RETURN_BY_DEATH = SoundEvent.of(AnsharIds.id("return_by_death"));
    public static final SoundEvent SUBARU_WIN_BGM = SoundEvent.of(AnsharIds.id("subaru_win_bgm"));
    public static final SoundEvent FATED_SHOWDOWN_MAIN = SoundEvent.of(AnsharIds.id("fated_showdown_main"));
    public static final SoundEvent FATED_SHOWDOWN_DISC = SoundEvent.of(AnsharIds.id("music_disc.fated_showdown"));
    public static final SoundEvent SPRINGTRAP_TRANSFORM = SoundEvent.of(AnsharIds.id("springtrap_transform"));
    public static final SoundEvent SPRINGTRAP_ATTACK = SoundEvent.of(AnsharIds.id("springtrap_attack"));
    public static final SoundEvent SPRINGTRAP_DASH = SoundEvent.of(AnsharIds.id("springtrap_dash"));
    public static final SoundEvent SPRINGTRAP_TRAP_PLACE = SoundEvent.of(AnsharIds.id("springtrap_trap_place"));
    public static final SoundEvent SPRINGTRAP_TRAP_TRIGGER = SoundEvent.of(AnsharIds.id("springtrap_trap_trigger"));
    public static final SoundEvent SPRINGTRAP_BREAK_DOOR = SoundEvent.of(AnsharIds.id("springtrap_break_door"));
    public static final SoundEvent SPRINGTRAP_IDLE = SoundEvent.of(AnsharIds.id("springtrap_idle"));
    public static final SoundEvent SPRINGTRAP_DEATH = SoundEvent.of(AnsharIds.id("springtrap_death"));
    public static final SoundEvent SPRINGTRAP_FINALCUT_FOOTSTEP = SoundEvent.of(AnsharIds.id("springtrap_finalcut_footstep"));
    public static final SoundEvent SPRINGTRAP_FRENZY_BGM = SoundEvent.of(AnsharIds.id("springtrap_frenzy_bgm"));
    /**
     * Not volatile or synchronized; the guard assumes init is only called from one thread.
     */
    private static boolean initialized;

    private AnsharSounds() {
    }

    public static void init() {
        // Registering the same id twice makes the registry throw, so repeat calls must return here
        // before touching it.
        if (initialized) {
            return;
        }
        // The flag is set before any registration, so if one register call throws part-way, a
        // later call will not retry the remaining sounds.
        initialized = true;
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("beefly"), SHEN_FLY);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("return_by_death"), RETURN_BY_DEATH);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("subaru_win_bgm"), SUBARU_WIN_BGM);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("fated_showdown_main"), FATED_SHOWDOWN_MAIN);
        // A dot is allowed in an identifier path; this id must match the one used to build
        // FATED_SHOWDOWN_DISC.
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("music_disc.fated_showdown"), FATED_SHOWDOWN_DISC);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_transform"), SPRINGTRAP_TRANSFORM);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_attack"), SPRINGTRAP_ATTACK);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_dash"), SPRINGTRAP_DASH);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_trap_place"), SPRINGTRAP_TRAP_PLACE);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_trap_trigger"), SPRINGTRAP_TRAP_TRIGGER);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_break_door"), SPRINGTRAP_BREAK_DOOR);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_idle"), SPRINGTRAP_IDLE);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_death"), SPRINGTRAP_DEATH);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_finalcut_footstep"), SPRINGTRAP_FINALCUT_FOOTSTEP);
        Registry.register(Registries.SOUND_EVENT, AnsharIds.id("springtrap_frenzy_bgm"), SPRINGTRAP_FRENZY_BGM);
    }
}
