// Stand-in skeleton (generated; to be filled): net.minecraft.class_634
package net.minecraft;

public class class_634 {
}
