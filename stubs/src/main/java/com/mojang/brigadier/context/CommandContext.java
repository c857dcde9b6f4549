// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.context.CommandContext
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
