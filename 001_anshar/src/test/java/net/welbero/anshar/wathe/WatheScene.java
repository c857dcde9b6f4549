package net.welbero.anshar.wathe;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import standin.Host;

/**
 * One wathe host per test class (the mod keeps static state), with a scene for each role test: a running round in
 * which every role the draw gave is cleared, erin is a bandit (so the killers never run out), alice (the local client)
 * stands at the origin looking east at bob two blocks away with an empty inventory and no coins, and carol, dave
 * and erin stand far off.
 */
abstract class WatheScene {
    static Host.Session game;

    static void host(String... extra) {
        try {
            System.setProperty("standin.run", Files.createTempDirectory("anshar-wathe-roles").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[] args = new String[6 + extra.length];
        System.arraycopy(new String[]{"wathe", "alice", "bob", "carol", "dave", "erin"}, 0, args, 0, 6);
        System.arraycopy(extra, 0, args, 6, extra.length);
        game = Host.start(args);
    }

    /** Runs the console lines and returns all they printed. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** A fresh scene with alice holding the role (assigned through /anshar role assign); returns what that printed. */
    static String scene(String role) {
        run("start");
        // Whatever the round drew (a host killer or vigilante included), alice to dave become plain civilians.
        for (String name : new String[]{"alice", "bob", "carol", "dave"}) run("anshar role assign " + name + " shen_ying", "anshar role clear " + name, "clear " + name);
        run("anshar role assign erin bandit", "tp alice 0 0 0 -90 0", "tp bob 2 0 0", "tp carol 40 0 40",
                "tp dave 40 0 40", "tp erin 40 0 40", "tick");
        balance("alice", 0);
        return run("anshar role assign alice " + role);
    }

    // State the console does not print, read or set through the game's class loader (kept to these few).

    static Object player(String name) {
        try {
            java.lang.reflect.Field server = game.getClass().getDeclaredField("server");
            server.setAccessible(true);
            Object players = call(server.get(game), "method_3760");
            return players.getClass().getMethod("method_14566", String.class).invoke(players, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    private static Object component(String componentClass, String name) throws ReflectiveOperationException {
        Object key = Class.forName(componentClass, true, game.loader()).getField("KEY").get(null);
        return key.getClass().getMethod("get", Object.class).invoke(key, player(name));
    }

    /** A field of the player's component (a class of net.welbero.anshar.component, or a full class name). */
    static Object field(String component, String name, String field) {
        try {
            Object state = component(component.contains(".") ? component : "net.welbero.anshar.component." + component, name);
            java.lang.reflect.Field f = state.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field of the player's component and syncs it (for a state only chance reaches, such as the president's bodies). */
    static void set(String component, String name, String field, Object value) {
        try {
            Object state = component(component.contains(".") ? component : "net.welbero.anshar.component." + component, name);
            state.getClass().getField(field).set(state, value);
            state.getClass().getMethod("sync").invoke(state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player's ability cooldown in ticks (noellesroles' AbilityPlayerComponent). */
    static int cooldown(String name) {
        try {
            Object ability = component("org.agmas.noellesroles.AbilityPlayerComponent", name);
            return ability.getClass().getField("cooldown").getInt(ability);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the player's shop balance (wathe's PlayerShopComponent). */
    static void balance(String name, int balance) {
        try {
            Object shop = component("dev.doctor4t.wathe.cca.PlayerShopComponent", name);
            shop.getClass().getMethod("setBalance", int.class).invoke(shop, balance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int balance(String name) {
        try {
            Object shop = component("dev.doctor4t.wathe.cca.PlayerShopComponent", name);
            return shop.getClass().getField("balance").getInt(shop);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player's non-empty inventory stacks, as the stand-in prints them ("3 anshar:homemade_bomb", ...). */
    static String inventory(String name) {
        try {
            Object inventory = call(player(name), "method_31548");
            StringBuilder out = new StringBuilder();
            for (int slot = 0; slot < 41; slot++) {
                Object stack = inventory.getClass().getMethod("method_5438", int.class).invoke(inventory, slot);
                if (!(boolean) call(stack, "method_7960")) out.append(slot).append(": ").append(stack).append('\n');
            }
            return out.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean alive(String name) {
        try {
            Object p = player(name);
            Class<?> functions = Class.forName("dev.doctor4t.wathe.game.GameFunctions", true, game.loader());
            return !(boolean) functions.getMethod("isPlayerEliminated", Class.forName("net.minecraft.class_1657", true, game.loader())).invoke(null, p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local client presses the host's ability key; a tick follows so the next press is a new one. */
    static String ability() {
        return run("key key.noellesroles.ability", "tick");
    }
}
