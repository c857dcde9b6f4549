// Stand-in skeleton (generated; to be filled): net.minecraft.class_1657
package net.minecraft;

public class class_1657 extends class_1309 {
}
