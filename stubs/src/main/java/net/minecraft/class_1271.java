// Stand-in skeleton (generated; to be filled): net.minecraft.class_1271
package net.minecraft;

public class class_1271<T> {
}
