// Stand-in skeleton (generated; to be filled): net.minecraft.class_327
package net.minecraft;

public class class_327 {
    public static class class_6415 {
    }
}
