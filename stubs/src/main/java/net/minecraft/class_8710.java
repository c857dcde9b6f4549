// Stand-in skeleton (generated; to be filled): net.minecraft.class_8710
package net.minecraft;

public interface class_8710 {
    public static class class_9154<T> {
    }
}
