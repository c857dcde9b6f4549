// Stand-in skeleton (generated; to be filled): net.minecraft.class_308
package net.minecraft;

public class class_308 {
}
