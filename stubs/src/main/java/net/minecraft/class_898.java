// Stand-in skeleton (generated; to be filled): net.minecraft.class_898
package net.minecraft;

public class class_898 {
}
