// Stand-in skeleton (generated; to be filled): net.minecraft.class_7924
package net.minecraft;

public class class_7924 {
}
