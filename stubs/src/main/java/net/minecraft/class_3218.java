// Stand-in skeleton (generated; to be filled): net.minecraft.class_3218
package net.minecraft;

public class class_3218 extends class_1937 {
}
