// Stand-in skeleton (generated; to be filled): net.minecraft.class_3675
package net.minecraft;

public class class_3675 {
    public static class class_307 {
    }
}
