// Stand-in for brigadier's LiteralCommandNode (not served by any registry): a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.context.ParsedArgument;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private static final DynamicCommandExceptionType INCORRECT = new DynamicCommandExceptionType(l -> new LiteralMessage("Expected literal " + l));
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(command, requirement); this.literal = literal; }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    /**
     * A match only moves the cursor; brigadier also records this node and its range in the context
     * builder, which this stub has no counterpart for.
     */
    @Override public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> parsed) throws CommandSyntaxException {
        int start = reader.getCursor(), end = start + literal.length();
        if (reader.canRead(literal.length()) && reader.getString().substring(start, end).equals(literal)
                && (end == reader.getTotalLength() || reader.getString().charAt(end) == ' ')) {
            reader.setCursor(end);
            return;
        }
        throw INCORRECT.createWithContext(reader, literal);
    }
    @Override public String toString() { return "<literal " + literal + ">"; }
}
