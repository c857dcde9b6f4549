// Stand-in skeleton (generated; to be filled): net.minecraft.class_429
package net.minecraft;

public class class_429 {
}
