// Stand-in for brigadier's IntegerArgumentType (not served by any registry): an int within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));
    private final int minimum, maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }
    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    public int getMinimum() { return minimum; }
    public int getMaximum() { return maximum; }
    @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) { reader.setCursor(start); throw OUT_OF_RANGE.createWithContext(reader, "Integer must not be less than " + minimum + ", found " + result); }
        if (result > maximum) { reader.setCursor(start); throw OUT_OF_RANGE.createWithContext(reader, "Integer must not be more than " + maximum + ", found " + result); }
        return result;
    }
    /**
     * Always prints both bounds, so integer() shows as integer(-2147483648, 2147483647); brigadier
     * leaves out a bound that keeps its default.
     */
    @Override public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
