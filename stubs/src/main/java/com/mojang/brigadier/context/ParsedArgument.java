// Stand-in for brigadier's ParsedArgument (not served by any registry): one parsed argument value and where it stood in the input.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
