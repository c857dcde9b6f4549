// Stand-in skeleton (generated; to be filled): net.minecraft.class_1299
package net.minecraft;

public class class_1299<T> {
}
