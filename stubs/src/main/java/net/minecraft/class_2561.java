// Stand-in skeleton (generated; to be filled): net.minecraft.class_2561
package net.minecraft;

public interface class_2561 {
}
