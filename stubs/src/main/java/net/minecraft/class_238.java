// Stand-in skeleton (generated; to be filled): net.minecraft.class_238
package net.minecraft;

public class class_238 {
}
