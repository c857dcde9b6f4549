// Stand-in for Minecraft's CommandSource (not served by any registry): the suggestion helpers of command sources.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** suggestMatching(candidates, builder): the candidates that start with what was typed */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
        return builder.buildFuture();
    }
    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) { return method_9265(Arrays.asList(candidates), builder); }
}
