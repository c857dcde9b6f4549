// Stand-in skeleton (generated; to be filled): net.minecraft.class_7471
package net.minecraft;

public class class_7471 {
}
