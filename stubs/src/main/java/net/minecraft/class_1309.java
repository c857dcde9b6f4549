// Stand-in skeleton (generated; to be filled): net.minecraft.class_1309
package net.minecraft;

public class class_1309 extends class_1297 {
}
