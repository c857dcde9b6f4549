// Stand-in skeleton (generated; to be filled): net.minecraft.class_8685
package net.minecraft;

public class class_8685 {
    public static class class_7920 {
    }
}
