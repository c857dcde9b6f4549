// Stand-in skeleton (generated; to be filled): net.minecraft.class_293
package net.minecraft;

public class class_293 {
    public static class class_5596 {
    }
}
