// Stand-in skeleton (generated; to be filled): net.minecraft.class_2886
package net.minecraft;

public class class_2886 {
}
