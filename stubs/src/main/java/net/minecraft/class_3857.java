// Stand-in skeleton (generated; to be filled): net.minecraft.class_3857
package net.minecraft;

public class class_3857 {
}
