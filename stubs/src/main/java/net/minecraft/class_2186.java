// Stand-in for Minecraft's EntityArgumentType (not served by any registry): reads a player selector (name, UUID, @s/@p/@r).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {}
    /** player() */
    public static class_2186 method_9305() { return new class_2186(); }
    /** getPlayer(context, name) */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }
    @Override public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only an optional @ and plain name characters are read, so bracketed selector arguments
        // such as @p[distance=..5] are not parsed, unlike the game's selector parser, which reads
        // them.
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        reader.readUnquotedString();
        String s = reader.getString().substring(start, reader.getCursor());
        if (s.isEmpty() || s.equals("@")) throw class_2300.NOT_FOUND.createWithContext(reader);
        return new class_2300(s);
    }
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2168 source && source.method_9211() != null)
            return class_2172.method_9265(source.method_9211().method_3760().method_14571().stream().map(p -> p.method_7334().getName()).toList(), builder);
        return Suggestions.empty();
    }
}
