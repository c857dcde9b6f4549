// Stand-in for brigadier's Suggestion (not served by any registry): one completion text and the input position it replaces from.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String getText) {
}
