// Stand-in skeleton (generated; to be filled): net.minecraft.class_1306
package net.minecraft;

public class class_1306 {
}
