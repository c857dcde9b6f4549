// Stand-in skeleton (generated; to be filled): net.minecraft.class_124
package net.minecraft;

public class class_124 {
}
