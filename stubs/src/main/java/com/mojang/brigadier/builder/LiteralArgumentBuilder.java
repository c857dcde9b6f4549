// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.builder.LiteralArgumentBuilder
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
