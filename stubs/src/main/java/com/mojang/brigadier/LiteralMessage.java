// Stand-in for brigadier's LiteralMessage (not served by any registry): a Message holding a plain string.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override public String toString() { return getString; }
}
