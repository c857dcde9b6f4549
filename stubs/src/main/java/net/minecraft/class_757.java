// Stand-in for Minecraft's GameRenderer (not served by any registry): a frame: the world part (when there is a world) then nothing else is drawn.
package net.minecraft;

public class class_757 {
    private final class_310 field_4015;
    private long frames;

    public class_757(class_310 client) { this.field_4015 = client; }

    public void method_3192(class_9779 tickCounter, boolean renderWorld) {
        frames++;
        if (renderWorld && field_4015.field_1687 != null) method_3188(tickCounter);
    }

    public void method_3188(class_9779 tickCounter) {}

    public long frames() { return frames; }
}
