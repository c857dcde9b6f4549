// Stand-in skeleton (generated; to be filled): net.minecraft.class_3959
package net.minecraft;

public class class_3959 {
    public static class class_242 {
    }
    public static class class_3960 {
    }
}
