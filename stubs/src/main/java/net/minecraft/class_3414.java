// Stand-in skeleton (generated; to be filled): net.minecraft.class_3414
package net.minecraft;

public class class_3414 {
}
