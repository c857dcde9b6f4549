// Stand-in skeleton (generated; to be filled): net.minecraft.class_9139
package net.minecraft;

public class class_9139<T0, T1> {
}
