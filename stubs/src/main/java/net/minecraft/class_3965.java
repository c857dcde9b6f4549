// Stand-in skeleton (generated; to be filled): net.minecraft.class_3965
package net.minecraft;

public class class_3965 extends class_239 {
}
