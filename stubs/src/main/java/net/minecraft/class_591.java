// Stand-in skeleton (generated; to be filled): net.minecraft.class_591
package net.minecraft;

public class class_591<T> {
}
