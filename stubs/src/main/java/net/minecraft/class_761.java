// Stand-in skeleton (generated; to be filled): net.minecraft.class_761
package net.minecraft;

public class class_761 {
}
