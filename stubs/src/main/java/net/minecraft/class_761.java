// Stand-in for Minecraft's WorldRenderer (not served by any registry): its static helpers; lighting is full bright and boxes draw nothing.
package net.minecraft;

public class class_761 {
    public static void method_22982(class_4587 matrices, class_4588 vertices, class_238 box, float r, float g, float b, float a) {}

    public static int method_23794(class_1937 world, class_2338 pos) { return 0xF000F0; }
}
