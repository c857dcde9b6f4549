// Stand-in for brigadier's ArgumentCommandNode (not served by any registry): a node parsing one typed argument, with optional suggestions.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.context.ParsedArgument;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        super(command, requirement); this.name = name; this.type = type; this.customSuggestions = suggestions;
    }

    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }
    @Override public String getName() { return name; }

    /**
     * Takes a plain map in place of brigadier's CommandContextBuilder, so only the argument value
     * is recorded, not this node and its range.
     */
    @Override public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> parsed) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = type.parse(reader);
        parsed.put(name, new ParsedArgument<>(start, reader.getCursor(), result));
    }
    @Override public String toString() { return "<argument " + name + ":" + type + ">"; }
}
