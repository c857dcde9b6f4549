// Stand-in skeleton (generated; to be filled): com.mojang.brigadier.CommandDispatcher
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
