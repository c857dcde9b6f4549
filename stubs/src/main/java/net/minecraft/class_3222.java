// Stand-in skeleton (generated; to be filled): net.minecraft.class_3222
package net.minecraft;

public class class_3222 extends class_1657 {
}
