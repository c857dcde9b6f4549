// Stand-in skeleton (generated; to be filled): net.minecraft.class_8824
package net.minecraft;

public class class_8824 {
}
