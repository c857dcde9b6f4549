// Stand-in skeleton (generated; to be filled): net.minecraft.class_1113
package net.minecraft;

public class class_1113 {
    public static class class_1114 {
    }
}
