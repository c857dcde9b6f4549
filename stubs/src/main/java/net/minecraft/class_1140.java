// Stand-in for Minecraft's SoundSystem (not served by any registry): keeps the sounds now playing with their sources and a log of plays and stops; no audio.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1140 {
    private final class_4235 channel = new class_4235();
    /** Sounds now playing, with their source. */
    private final Map<class_1113, class_4235.class_4236> field_18950 = new LinkedHashMap<>();
    /** Sounds that play once and end on the next tick. */
    private final List<class_1113> oneShots = new ArrayList<>();
    /** What was played and stopped, in order ("play anshar:x master 1.0 1.0", "stop ..."). */
    public final List<String> events = new ArrayList<>();

    private static String describe(class_1113 s) { return s.method_4775() + " " + s.method_4774() + " vol=" + s.method_4781() + " pitch=" + s.method_4782(); }

    public void method_4854(class_1113 sound) {
        if (field_18950.containsKey(sound) || !sound.method_26273()) return;
        class_4235.class_4236 source = channel.createSource();
        source.method_19735(s -> { s.method_19647(sound.method_4781()); s.method_19639(sound.method_4782()); s.method_19650(); });
        field_18950.put(sound, source);
        if (!(sound instanceof class_1101) && !sound.method_4786()) oneShots.add(sound);
        log("play " + describe(sound));
    }

    public void method_4870(class_1113 sound) {
        class_4235.class_4236 source = field_18950.remove(sound);
        oneShots.remove(sound);
        if (source != null) { source.method_19734(); log("stop " + describe(sound)); }
    }

    /** Logs a play or stop, and prints it as the launcher prints what the local client hears. */
    private void log(String event) {
        events.add(event);
        System.out.println("[client sound] " + event);
    }

    public boolean method_4877(class_1113 sound) { return field_18950.containsKey(sound); }

    public void method_4875(class_2960 id, class_3419 category) {
        for (class_1113 sound : List.copyOf(field_18950.keySet()))
            if ((id == null || id.equals(sound.method_4775())) && (category == null || category == sound.method_4774())) method_4870(sound);
    }

    public void method_4882() { for (class_1113 sound : List.copyOf(field_18950.keySet())) method_4870(sound); }

    /** One client tick: moving sounds tick and end when done; one-shot sounds end after the tick they played in. */
    public void method_20185(boolean paused) {
        if (paused) return;
        for (class_1113 sound : List.copyOf(oneShots)) { oneShots.remove(sound); field_18950.remove(sound); }
        for (class_1113 sound : List.copyOf(field_18950.keySet())) {
            if (sound instanceof class_1101 moving) {
                if (!moving.method_4793()) moving.method_16896();
                if (moving.method_4793()) method_4870(sound);
                else field_18950.get(sound).method_19735(s -> { s.method_19647(moving.method_4781()); s.method_19639(moving.method_4782()); });
            }
        }
    }

    public List<class_1113> playing() { return List.copyOf(field_18950.keySet()); }
}
