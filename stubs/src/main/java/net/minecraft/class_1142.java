// Stand-in for Minecraft's MusicTracker (not served by any registry): the background music now playing, which can be stopped.
package net.minecraft;

public class class_1142 {
    private final class_310 client;
    private class_1113 current;

    public class_1142(class_310 client) { this.client = client; }

    public void method_4858(class_1113 music) { method_4859(); current = music; client.method_1483().method_4873(music); }

    public void method_4859() {
        if (current != null) { client.method_1483().method_4870(current); current = null; }
    }

}
