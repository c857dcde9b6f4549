// Stand-in skeleton (generated; to be filled): net.minecraft.class_2400
package net.minecraft;

public class class_2400 {
}
