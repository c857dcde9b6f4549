// Stand-in skeleton (generated; to be filled): net.minecraft.class_1542
package net.minecraft;

public class class_1542 extends class_1297 {
}
