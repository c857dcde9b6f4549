// Stand-in skeleton (generated; to be filled): net.minecraft.class_630
package net.minecraft;

public class class_630 {
}
