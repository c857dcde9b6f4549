// Stand-in skeleton (generated; to be filled): net.minecraft.class_2945
package net.minecraft;

public class class_2945 {
    public static class class_9222 {
    }
}
