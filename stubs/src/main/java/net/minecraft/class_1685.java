// Stand-in skeleton (generated; to be filled): net.minecraft.class_1685
package net.minecraft;

public class class_1685 extends class_1665 {
}
