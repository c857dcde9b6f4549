// Stand-in skeleton (generated; to be filled): net.minecraft.class_1294
package net.minecraft;

public class class_1294 {
}
