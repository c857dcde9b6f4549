// Stand-in skeleton (generated; to be filled): net.minecraft.class_7923
package net.minecraft;

public class class_7923 {
}
