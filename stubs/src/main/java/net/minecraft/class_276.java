// Stand-in for Minecraft's Framebuffer (not served by any registry): a sized target that remembers whether it is bound for writing.
package net.minecraft;

public class class_276 {
    public int field_1482, field_1481;
    private boolean writing;

    public class_276(int width, int height) { this.field_1482 = width; this.field_1481 = height; }

    public void method_1235(boolean setViewport) { writing = true; }
    public boolean isWriting() { return writing; }
}
