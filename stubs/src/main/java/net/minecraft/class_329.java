// Stand-in skeleton (generated; to be filled): net.minecraft.class_329
package net.minecraft;

public class class_329 {
}
