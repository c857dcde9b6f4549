// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.exceptions.CommandSyntaxException
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
