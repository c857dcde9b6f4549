// Stand-in skeleton (generated; to be filled): net.minecraft.class_2338
package net.minecraft;

public class class_2338 extends class_2382 {
    public static class class_2339 {
    }
}
