// Stand-in skeleton (generated; to be filled): net.minecraft.class_490
package net.minecraft;

public class class_490 {
}
