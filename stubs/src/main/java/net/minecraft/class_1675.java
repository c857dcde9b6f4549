// Stand-in skeleton (generated; to be filled): net.minecraft.class_1675
package net.minecraft;

public class class_1675 {
}
