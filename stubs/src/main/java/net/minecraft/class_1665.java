// Stand-in skeleton (generated; to be filled): net.minecraft.class_1665
package net.minecraft;

public class class_1665 extends class_1676 {
}
