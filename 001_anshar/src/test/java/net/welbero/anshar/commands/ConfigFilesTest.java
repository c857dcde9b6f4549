package net.welbero.anshar.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The three config files under sre: loaded at start (the legacy anshar-common.json migrated to anshar.json), sent to
 * the client on join, and changed on the server by the operator's role-config screen, reached through the inventory
 * button. The launcher has no click verb, so the test presses the screen's buttons on the client side; a non-operator's
 * edit is sent as the payload itself, since the screen disables its buttons for them.
 */
class ConfigFilesTest {
    Host.Session game;

    @Test
    void filesLoadSyncAndTakeTheScreensEditsAcrossARestart() throws Exception {
        Path run = Files.createTempDirectory("anshar-config-files");
        Path config = Files.createDirectories(run.resolve("config"));
        Files.writeString(config.resolve("anshar-common.json"), "{\"fated_mechanics\": {\"enable_fated_pairing\": false}}");
        Files.writeString(config.resolve("anshar-roles.json"), "{\"thunder_king\": 7}");
        Files.writeString(config.resolve("anshar-tweaks.json"), "{\"jack_ignite_cooldown\": 50}");
        System.setProperty("standin.run", run.toString());

        game = Host.start("sre", "alice", "bob");
        assertTrue(game.startLog().contains("[payload s2c anshar:role_config_sync to alice]"), game.startLog());
        assertTrue(game.startLog().contains("[payload s2c anshar:tweak_config_sync to alice]"), game.startLog());
        assertTrue(Files.readString(config.resolve("anshar.json")).contains("\"enable_fated_pairing\": false"));
        String fated = game.run("/anshar fated_showdown");
        assertTrue(fated.contains("Fated Showdown is disabled."), fated);

        assertTrue(openRoleScreen().matches("(?s).*: Thunder King\n[^\n]*: 7\n.*"));
        String edit = press("+", 0);
        assertTrue(edit.contains("[payload c2s anshar:role_config_update from alice]") && edit.contains("[payload s2c anshar:role_config_sync to alice]"), edit);
        assertTrue(Files.readString(config.resolve("anshar-roles.json")).contains("\"thunder_king\": 8"));
        press("Skills", 0);
        press("+", 0);
        assertTrue(Files.readString(config.resolve("anshar-tweaks.json")).contains("\"jack_ignite_cooldown\": 55.0"));

        // Not an operator any more: the server ignores the edit.
        Object server = game.loader().loadClass("net.minecraft.server.MinecraftServer").getField("current").get(null);
        Object alice = game.loader().loadClass("net.fabricmc.fabric.impl.networking.LocalNetworking").getMethod("localPlayer").invoke(null);
        server.getClass().getMethod("setPermissionLevel", java.util.UUID.class, int.class).invoke(server, alice.getClass().getMethod("method_5667").invoke(alice), 0);
        Class<?> update = game.loader().loadClass("net.welbero.anshar.network.RoleConfigUpdateC2SPacket");
        game.loader().loadClass("net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking")
                .getMethod("send", game.loader().loadClass("net.minecraft.class_8710"))
                .invoke(null, update.getConstructor(String.class, int.class).newInstance("thunder_king", 1));
        assertTrue(Files.readString(config.resolve("anshar-roles.json")).contains("\"thunder_king\": 8"));
        game.run("stop");

        game = Host.start("sre", "alice");
        assertTrue(openRoleScreen().matches("(?s).*: Thunder King\n[^\n]*: 8\n.*"));
    }

    String openRoleScreen() throws Exception {
        game.run("key key.inventory");
        press("Anshar Roles", 0);
        return game.run("screen");
    }

    /** Presses the nth button with this label on the local client's open screen; returns what was printed. */
    String press(String label, int nth) throws Exception {
        Object client = game.loader().loadClass("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        Object screen = client.getClass().getField("field_1755").get(client);
        for (Object widget : (List<?>) screen.getClass().getMethod("method_25396").invoke(screen)) {
            if (widget.getClass().getMethod("method_25369").invoke(widget).toString().equals(label) && nth-- == 0) {
                PrintStream console = System.out;
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
                try {
                    widget.getClass().getMethod("method_25306").invoke(widget);
                } finally {
                    System.setOut(console);
                }
                return printed.toString(StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no button " + label + " on " + screen);
    }
}
