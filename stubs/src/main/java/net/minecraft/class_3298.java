// Stand-in skeleton (generated; to be filled): net.minecraft.class_3298
package net.minecraft;

public class class_3298 {
}
