// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.builder.RequiredArgumentBuilder
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<T0, T1> {
}
