// Stand-in skeleton (generated; to be filled): net.minecraft.class_9129
package net.minecraft;

public class class_9129 {
}
