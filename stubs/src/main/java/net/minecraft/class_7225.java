// Stand-in skeleton (generated; to be filled): net.minecraft.class_7225
package net.minecraft;

public class class_7225 {
    public static class class_7874 {
    }
}
