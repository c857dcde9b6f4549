// Stand-in for Minecraft's Vec3ArgumentType (not served by any registry): three coordinates, absolute or ~relative to the source.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2277 implements ArgumentType<class_2277.Coords> {
    private static final com.mojang.brigadier.exceptions.SimpleCommandExceptionType INCOMPLETE = new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(class_2561.method_43471("argument.pos3d.incomplete"));
    /** The three parsed coordinates and which of them are relative. */
    public record Coords(double[] values, boolean[] relative) {
        class_243 resolve(class_243 origin) {
            return new class_243(values[0] + (relative[0] ? origin.field_1352 : 0), values[1] + (relative[1] ? origin.field_1351 : 0), values[2] + (relative[2] ? origin.field_1350 : 0));
        }
    }
    private class_2277() {}
    /** vec3() */
    public static class_2277 method_9737() { return new class_2277(); }
    /** getVec3(context, name) */
    public static class_243 method_9736(CommandContext<class_2168> context, String name) { return context.getArgument(name, Coords.class).resolve(context.getSource().method_9222()); }
    @Override public Coords parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) { if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader); reader.skip(); }
            if (reader.canRead() && reader.peek() == '~') { rel[i] = true; reader.skip(); }
            int start = reader.getCursor();
            v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            // vec3() centres a whole absolute x or z on its block, as the host's CoordinateArgument does.
            if (!rel[i] && i != 1 && !reader.getString().substring(start, reader.getCursor()).contains(".")) v[i] += 0.5;
        }
        return new Coords(v, rel);
    }
}
