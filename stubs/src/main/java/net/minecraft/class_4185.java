// Stand-in skeleton (generated; to be filled): net.minecraft.class_4185
package net.minecraft;

public class class_4185 {
    public static class class_4241 {
    }
}
