// Stand-in skeleton (generated; to be filled): net.minecraft.class_239
package net.minecraft;

public class class_239 {
    public static class class_240 {
    }
}
