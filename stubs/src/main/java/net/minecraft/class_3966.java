// Stand-in skeleton (generated; to be filled): net.minecraft.class_3966
package net.minecraft;

public class class_3966 extends class_239 {
}
