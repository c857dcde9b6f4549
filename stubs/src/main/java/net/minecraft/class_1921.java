// Stand-in skeleton (generated; to be filled): net.minecraft.class_1921
package net.minecraft;

public class class_1921 {
    public static class class_4688 {
    }
}
