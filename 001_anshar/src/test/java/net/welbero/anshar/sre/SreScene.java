package net.welbero.anshar.sre;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Host;

/**
 * One sre host per test class (the mod keeps static state), with a scene for each role test: a fresh round in which
 * every Anshar role is cleared, dave is a bandit (so the killers never run out) standing far off, bob stands at the
 * origin looking south at carol two blocks ahead, and alice (the local client) stands three blocks behind bob.
 */
abstract class SreScene {
    static Host.Session game;

    static void host(String... extra) {
        try {
            System.setProperty("standin.run", Files.createTempDirectory("anshar-sre-roles").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[] args = new String[5 + extra.length];
        System.arraycopy(new String[]{"sre", "alice", "bob", "carol", "dave"}, 0, args, 0, 5);
        System.arraycopy(extra, 0, args, 5, extra.length);
        game = Host.start(args);
    }

    /** Runs the console lines and returns all they printed. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** A fresh scene with the player holding the role (through /anshar role assign); returns what that printed. */
    static String scene(String player, String role) {
        newRound("start");
        for (String name : new String[]{"alice", "bob", "carol"}) run("anshar role assign " + name + " shen_ying", "anshar role clear " + name);
        run("anshar role assign dave bandit", "tp bob 0 0 0 0 0", "tp carol 0 0 2 180 0", "tp alice 0 0 -3 0 0", "tp dave 20 0 20",
                "clear " + player, "tick");
        balance(player, 0);
        return run("anshar role assign " + player + " " + role);
    }

    /** Ends the running round (with every Anshar role cleared no killer is left) and starts the next with the line. */
    static String newRound(String start) {
        for (String name : new String[]{"alice", "bob", "carol", "dave"}) run("anshar role assign " + name + " shen_ying", "anshar role clear " + name);
        return run("tick 5", start);
    }

    /** Sets the player's shop balance through the host's balance change (the money verb adds). */
    static void balance(String player, int balance) {
        Matcher now = Pattern.compile("balance (-?\\d+)").matcher(run("money " + player + " 0"));
        if (!now.find()) throw new IllegalStateException("no balance for " + player);
        run("money " + player + " " + (balance - Integer.parseInt(now.group(1))));
    }

    /** Uses the skill (an id under anshar:) with the console's skill verb, with an optional target. */
    static String skill(String player, String skill, String... target) {
        return run("skill " + player + " anshar:" + skill + (target.length > 0 ? " " + target[0] : ""));
    }
}
