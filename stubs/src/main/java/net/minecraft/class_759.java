// Stand-in skeleton (generated; to be filled): net.minecraft.class_759
package net.minecraft;

public class class_759 {
}
