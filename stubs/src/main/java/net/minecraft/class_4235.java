// Stand-in skeleton (generated; to be filled): net.minecraft.class_4235
package net.minecraft;

public class class_4235 {
    public static class class_4236 {
    }
}
