// Stand-in skeleton (generated; to be filled): net.minecraft.class_640
package net.minecraft;

public class class_640 {
}
