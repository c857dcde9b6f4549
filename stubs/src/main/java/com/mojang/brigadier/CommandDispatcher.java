// Stand-in for brigadier's CommandDispatcher (not served by any registry): holds the command tree, parses an input line against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Parsing tries each usable child of the current node on its own copy of the reader and recurses
 * past each separating space. Of the ways found, it prefers one that consumed the whole input,
 * then one without child errors, and takes the first on ties. execute runs the chosen way's
 * command, or throws the lone child error, else an unknown command or argument error. Completions
 * parse the input up to its last space and offer the children of the node reached.
 */
public class CommandDispatcher<S> {
    /** The host's wording of the dispatcher errors. */
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error")),
            UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command")),
            EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds a command tree; a tree whose root literal is already registered merges into it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node held by the root, which after a merge is the one already registered;
        // Brigadier returns the newly built node instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** One way through the tree: parsed arguments, last command, how far it read and the errors of the children that failed. */
    private record Parse<S>(Map<String, ParsedArgument<S, ?>> args, Command<S> command, int nodes, CommandNode<S> node,
                            StringReader reader, Map<CommandNode<S>, CommandSyntaxException> errors) {}

    private Parse<S> parseNodes(Parse<S> at, S source) {
        StringReader original = at.reader();
        int cursor = original.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        // Redirect and fork nodes are not followed here, unlike Brigadier's parser.
        for (CommandNode<S> child : at.node().getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>(at.args());
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Parse<S> next = new Parse<>(args, child.getCommand(), at.nodes() + 1, child, reader, Map.of());
            if (reader.canRead(2)) { reader.skip(); potentials.add(parseNodes(next, source)); }
            else potentials.add(next);
        }
        if (!potentials.isEmpty()) {
            Parse<S> best = potentials.getFirst();
            for (Parse<S> p : potentials) if (rank(p) < rank(best)) best = p;
            return best;
        }
        original.setCursor(cursor);
        return new Parse<>(at.args(), at.command(), at.nodes(), at.node(), original, errors);
    }
    private static int rank(Parse<?> p) { return (p.reader().canRead() ? 2 : 0) + (p.errors().isEmpty() ? 0 : 1); }

    private Parse<S> parse(String input, S source) {
        return parseNodes(new Parse<>(Map.of(), null, 0, root, new StringReader(input), Map.of()), source);
    }

    /** Parses the input (no leading slash) for the source and runs the command it names; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            throw (parse.nodes() == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(parse.reader());
        }
        if (parse.command() == null) throw UNKNOWN_COMMAND.createWithContext(parse.reader());
        return parse.command().run(new CommandContext<>(source, input, parse.args(), parse.command()));
    }

    /** Completions for the last word of the input: matching literal names and the argument suggestions. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = root;
        Map<String, ParsedArgument<S, ?>> args = Map.of();
        if (start > 0) {
            Parse<S> parse = parse(input.substring(0, start - 1), source);
            if (parse.reader().canRead()) return Suggestions.empty();
            node = parse.node(); args = parse.args();
        }
        CommandContext<S> context = new CommandContext<>(source, input, args, null);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) builder.suggest(literal.getLiteral());
                all.addAll(builder.build().getList());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                CompletableFuture<Suggestions> future = argument.getCustomSuggestions() != null
                        ? argument.getCustomSuggestions().getSuggestions(context, builder) : argument.getType().listSuggestions(context, builder);
                all.addAll(future.join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
