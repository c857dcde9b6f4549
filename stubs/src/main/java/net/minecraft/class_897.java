// Stand-in skeleton (generated; to be filled): net.minecraft.class_897
package net.minecraft;

public class class_897<T> {
}
