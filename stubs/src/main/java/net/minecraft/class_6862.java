// Stand-in skeleton (generated; to be filled): net.minecraft.class_6862
package net.minecraft;

public class class_6862<T> {
}
