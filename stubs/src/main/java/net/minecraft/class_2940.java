// Stand-in skeleton (generated; to be filled): net.minecraft.class_2940
package net.minecraft;

public class class_2940<T> {
}
