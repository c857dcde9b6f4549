// Stand-in skeleton (generated; to be filled): net.minecraft.class_583
package net.minecraft;

public class class_583<T> {
}
