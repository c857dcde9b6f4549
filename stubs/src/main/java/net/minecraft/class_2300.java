// Stand-in for Minecraft's EntitySelector (not served by any registry): a parsed player argument: a name, a UUID, @s, @p or @r.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class class_2300 {
    static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.player"));
    private final String selector;

    public class_2300(String selector) { this.selector = selector; }

    /** getPlayer(source): the one player this selector names */
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        class_3222 found = switch (selector) {
            case "@s" -> source.method_44023();
            case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.method_5707(source.method_9222()))).orElse(null);
            case "@r" -> players.isEmpty() ? null : players.get(source.method_9225().method_8409().method_43048(players.size()));
            // Other @ forms such as @a or @e reach the name and UUID lookups and end in the
            // not-found error, whereas the game's selector resolves those forms itself.
            default -> {
                class_3222 byName = source.method_9211().method_3760().method_14566(selector);
                if (byName != null) yield byName;
                try { yield source.method_9211().method_3760().method_14602(UUID.fromString(selector)); } catch (IllegalArgumentException e) { yield null; }
            }
        };
        if (found == null) throw NOT_FOUND.create();
        return found;
    }
    @Override public String toString() { return selector; }
}
