// Stand-in skeleton (generated; to be filled): net.minecraft.class_4668
package net.minecraft;

public class class_4668 {
}
