// Stand-in skeleton (generated; to be filled): net.minecraft.class_18
package net.minecraft;

public class class_18 {
    public static class class_8645<T> {
    }
}
