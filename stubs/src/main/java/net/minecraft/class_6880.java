// Stand-in skeleton (generated; to be filled): net.minecraft.class_6880
package net.minecraft;

public class class_6880<T> {
}
