// Stand-in skeleton (generated; to be filled): net.minecraft.class_9279
package net.minecraft;

public class class_9279 {
}
