// Stand-in skeleton (generated; to be filled): net.minecraft.class_989
package net.minecraft;

public class class_989<T0, T1> {
}
