// Stand-in for Minecraft's Source (not served by any registry): one audio source; keeps its volume and pitch, plays nothing.
package net.minecraft;

public class class_4224 {
    private float volume = 1.0F, pitch = 1.0F;
    private boolean playing;

    public void method_19647(float volume) { this.volume = volume; }
    public float volume() { return volume; }
    public void method_19639(float pitch) { this.pitch = pitch; }
    public void method_19650() { playing = true; }
    public void method_19651() { playing = false; }
}
