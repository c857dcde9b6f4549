// Stand-in skeleton (generated; to be filled): net.minecraft.class_2558
package net.minecraft;

public class class_2558 {
    public static class class_2559 {
    }
}
