// Stand-in skeleton (generated; to be filled): net.minecraft.class_437
package net.minecraft;

public class class_437 {
}
