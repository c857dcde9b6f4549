// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.arguments.StringArgumentType
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
