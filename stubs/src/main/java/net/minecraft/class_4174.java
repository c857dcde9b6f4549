// Stand-in skeleton (generated; to be filled): net.minecraft.class_4174
package net.minecraft;

public class class_4174 {
}
