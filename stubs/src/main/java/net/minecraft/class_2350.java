// Stand-in skeleton (generated; to be filled): net.minecraft.class_2350
package net.minecraft;

public class class_2350 {
    public static class class_2351 {
    }
    public static class class_2353 {
    }
}
