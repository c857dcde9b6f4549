// Stand-in skeleton (generated; to be filled): net.minecraft.class_279
package net.minecraft;

public class class_279 {
}
