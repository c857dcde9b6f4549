// Stand-in skeleton (generated; to be filled): net.minecraft.class_953
package net.minecraft;

public class class_953<T> {
}
