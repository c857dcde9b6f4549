// Stand-in for Minecraft's SoundManager (not served by any registry): plays, stops and reports sounds through its SoundSystem.
package net.minecraft;

public class class_1144 {
    private final class_1140 field_5590 = new class_1140();

    public class_1140 soundSystem() { return field_5590; }

    public void method_4873(class_1113 sound) { field_5590.method_4854(sound); }
    public void method_4870(class_1113 sound) { field_5590.method_4870(sound); }
    public boolean method_4877(class_1113 sound) { return field_5590.method_4877(sound); }
    public void method_4875(class_2960 id, class_3419 category) { field_5590.method_4875(id, category); }
    public void method_18670(boolean paused) { field_5590.method_20185(paused); }
}
