// Stand-in skeleton (generated; to be filled): net.minecraft.class_638
package net.minecraft;

public class class_638 extends class_1937 {
}
