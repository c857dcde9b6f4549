// Stand-in skeleton (generated; to be filled): net.minecraft.class_5617
package net.minecraft;

public class class_5617 {
    public static class class_5618 {
    }
}
