// Stand-in skeleton (generated; to be filled): net.minecraft.class_342
package net.minecraft;

public class class_342 {
}
