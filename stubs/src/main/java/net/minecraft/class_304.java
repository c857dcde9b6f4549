// Stand-in skeleton (generated; to be filled): net.minecraft.class_304
package net.minecraft;

public class class_304 {
}
