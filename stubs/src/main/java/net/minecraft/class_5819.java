// Stand-in skeleton (generated; to be filled): net.minecraft.class_5819
package net.minecraft;

public class class_5819 {
}
