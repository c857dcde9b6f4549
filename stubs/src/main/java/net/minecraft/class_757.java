// Stand-in skeleton (generated; to be filled): net.minecraft.class_757
package net.minecraft;

public class class_757 {
}
