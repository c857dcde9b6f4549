// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.arguments.IntegerArgumentType
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
