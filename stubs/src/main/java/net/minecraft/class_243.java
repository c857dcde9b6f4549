// Stand-in skeleton (generated; to be filled): net.minecraft.class_243
package net.minecraft;

public class class_243 {
}
