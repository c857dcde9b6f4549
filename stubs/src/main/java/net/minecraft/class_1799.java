// Stand-in skeleton (generated; to be filled): net.minecraft.class_1799
package net.minecraft;

public class class_1799 {
}
