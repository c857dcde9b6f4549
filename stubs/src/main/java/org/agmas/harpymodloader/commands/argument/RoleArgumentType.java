// Stand-in for harpymodloader's RoleArgumentType (not served by any registry): a command argument naming a registered role by id or path.
package org.agmas.harpymodloader.commands.argument;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import net.minecraft.class_2168;
import org.agmas.harpymodloader.Harpymodloader;

/**
 * Parses one whitespace-free word into a registered role that matches it by full id or by path
 * alone, optionally skipping vanilla roles, and rewinds the reader to the word's start before
 * throwing when nothing matches.
 */
public class RoleArgumentType implements ArgumentType<Role> {
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown role: " + id));
    private final boolean skipVanilla;

    private RoleArgumentType(boolean skipVanilla) { this.skipVanilla = skipVanilla; }

    public static RoleArgumentType skipVanilla() { return new RoleArgumentType(true); }

    public static Role getRole(CommandContext<class_2168> context, String name) { return context.getArgument(name, Role.class); }

    @Override
    public Role parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && !Character.isWhitespace(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        for (Role role : WatheRoles.ROLES) {
            if (skipVanilla && Harpymodloader.VANNILA_ROLES.contains(role)) continue;
            if (role.identifier().toString().equals(text) || role.identifier().method_12832().equals(text)) return role;
        }
        reader.setCursor(start);
        throw UNKNOWN.createWithContext(reader, text);
    }
}
