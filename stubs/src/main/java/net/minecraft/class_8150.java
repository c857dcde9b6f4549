// Stand-in skeleton (generated; to be filled): net.minecraft.class_8150
package net.minecraft;

public class class_8150 {
}
