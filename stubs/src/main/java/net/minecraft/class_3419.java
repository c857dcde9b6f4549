// Stand-in skeleton (generated; to be filled): net.minecraft.class_3419
package net.minecraft;

public class class_3419 {
}
