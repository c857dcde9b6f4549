// Stand-in skeleton (generated; to be filled): net.minecraft.class_746
package net.minecraft;

public class class_746 extends class_742 {
}
