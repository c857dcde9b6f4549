// Stand-in skeleton (generated; to be filled): net.minecraft.class_811
package net.minecraft;

public class class_811 {
}
