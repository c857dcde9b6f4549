// Stand-in skeleton (generated; to be filled): net.minecraft.class_742
package net.minecraft;

public class class_742 extends class_1657 {
}
