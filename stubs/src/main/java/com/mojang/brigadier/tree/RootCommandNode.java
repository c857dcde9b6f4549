// Stand-in for brigadier's RootCommandNode (not served by any registry): the nameless root holding the registered commands.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }
    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> parsed) {}
    @Override public String toString() { return "<root>"; }
}
