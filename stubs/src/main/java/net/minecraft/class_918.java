// Stand-in skeleton (generated; to be filled): net.minecraft.class_918
package net.minecraft;

public class class_918 {
}
