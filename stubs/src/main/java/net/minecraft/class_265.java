// Stand-in skeleton (generated; to be filled): net.minecraft.class_265
package net.minecraft;

public class class_265 {
}
