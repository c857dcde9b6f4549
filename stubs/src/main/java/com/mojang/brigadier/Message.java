// Stand-in for brigadier's Message (not served by any registry): text of an error or suggestion tooltip.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
