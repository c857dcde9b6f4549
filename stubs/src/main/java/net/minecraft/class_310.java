// Stand-in skeleton (generated; to be filled): net.minecraft.class_310
package net.minecraft;

public class class_310 {
}
