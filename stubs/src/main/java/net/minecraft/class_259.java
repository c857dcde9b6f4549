// Stand-in skeleton (generated; to be filled): net.minecraft.class_259
package net.minecraft;

public class class_259 {
}
