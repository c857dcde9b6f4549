// Stand-in skeleton (generated; to be filled): net.minecraft.class_1291
package net.minecraft;

public class class_1291 {
}
