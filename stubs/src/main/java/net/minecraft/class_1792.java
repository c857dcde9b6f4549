// Stand-in skeleton (generated; to be filled): net.minecraft.class_1792
package net.minecraft;

public class class_1792 {
    public static class class_1793 {
    }
    public static class class_9635 {
    }
}
