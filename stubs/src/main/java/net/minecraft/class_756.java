// Stand-in skeleton (generated; to be filled): net.minecraft.class_756
package net.minecraft;

public class class_756 {
}
