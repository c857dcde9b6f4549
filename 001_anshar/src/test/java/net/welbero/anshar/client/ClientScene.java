package net.welbero.anshar.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import standin.Host;

/** One host per test class (the mod keeps static state), driven from the console; alice is the local client. */
abstract class ClientScene {
    static Host.Session game;

    static void host(String... args) {
        try {
            System.setProperty("standin.run", Files.createTempDirectory("anshar-client").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        game = Host.start(args);
    }

    /** Runs the console lines and returns all they printed. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** The player's Esc: closes the open screen (the console has no key for it). */
    static void close() throws ReflectiveOperationException {
        Object client = game.loader().loadClass("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        client.getClass().getMethod("method_1507", game.loader().loadClass("net.minecraft.class_437")).invoke(client, (Object) null);
    }

    /** The local client's copy of a player. */
    static Object clientPlayer(String name) throws ReflectiveOperationException {
        Object client = game.loader().loadClass("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        Object world = client.getClass().getField("field_1687").get(client);
        for (Object player : (Iterable<?>) world.getClass().getMethod("method_18456").invoke(world)) {
            Object profile = player.getClass().getMethod("method_7334").invoke(player);
            if (profile.getClass().getMethod("getName").invoke(profile).equals(name)) return player;
        }
        throw new IllegalArgumentException(name);
    }

    /** The phase of the fated-showdown track the local client plays. */
    static String phase() throws ReflectiveOperationException {
        java.lang.reflect.Field active = game.loader().loadClass("net.welbero.anshar.client.FatedShowdownMusic").getDeclaredField("active");
        active.setAccessible(true);
        Object track = active.get(null);
        java.lang.reflect.Field phase = track.getClass().getDeclaredField("phase");
        phase.setAccessible(true);
        return String.valueOf(phase.get(track));
    }
}
