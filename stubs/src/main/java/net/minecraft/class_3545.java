// Stand-in skeleton (generated; to be filled): net.minecraft.class_3545
package net.minecraft;

public class class_3545<T0, T1> {
}
