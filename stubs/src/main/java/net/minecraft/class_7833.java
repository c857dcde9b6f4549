// Stand-in skeleton (generated; to be filled): net.minecraft.class_7833
package net.minecraft;

public class class_7833 {
}
