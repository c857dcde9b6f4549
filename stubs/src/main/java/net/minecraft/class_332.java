// Stand-in skeleton (generated; to be filled): net.minecraft.class_332
package net.minecraft;

public class class_332 {
}
