// Stand-in skeleton (generated; to be filled): net.minecraft.class_315
package net.minecraft;

public class class_315 {
}
