// Stand-in skeleton (generated; to be filled): net.minecraft.class_5321
package net.minecraft;

public class class_5321<T> {
}
