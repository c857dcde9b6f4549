// Stand-in skeleton (generated; to be filled): net.minecraft.class_1322
package net.minecraft;

public class class_1322 {
    public static class class_1323 {
    }
}
