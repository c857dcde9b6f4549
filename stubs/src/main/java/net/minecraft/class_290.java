// Stand-in skeleton (generated; to be filled): net.minecraft.class_290
package net.minecraft;

public class class_290 {
}
