// Stand-in skeleton (generated; to be filled): net.minecraft.class_1676
package net.minecraft;

public class class_1676 extends class_1297 {
}
