// Stand-in skeleton (generated; to be filled): net.minecraft.class_5250
package net.minecraft;

public class class_5250 implements class_2561 {
}
