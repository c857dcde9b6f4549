// Stand-in skeleton (generated; to be filled): net.minecraft.class_636
package net.minecraft;

public class class_636 {
}
