/*
 * Holds a list of players pending as custom winners, each with a kind string, and one flag for
 * whether the round end plays the ordinary victory music. record keeps at most one entry per
 * player, and pending hands out a copy. resetRound clears both the list and the flag. Both are
 * written to and restored from the component tag.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

public final class CustomWinnerWorldComponent implements Component {
    public static final ComponentKey<CustomWinnerWorldComponent> KEY =
            ComponentRegistry.getOrCreate(AnsharIds.id("custom_winner"), CustomWinnerWorldComponent.class);

    private final class_1937 world;
    /**
     * Keeps insertion order, and a player who is recorded again moves to the end.
     */
    private final List<PendingWinner> pending = new ArrayList<>();
    /** Whether the round just ended plays the ordinary passengers' victory music. */
    private boolean victoryMusic;

    public CustomWinnerWorldComponent(class_1937 world) {
        this.world = world;
    }

    /**
     * Removes any earlier entry for the same player before adding the new one. Recording player A
     * as kind x and then as y leaves a single entry (A, y) at the end of the list.
     */
    public void record(UUID playerUuid, String kind) {
        pending.removeIf(entry -> entry.playerUuid().equals(playerUuid));
        pending.add(new PendingWinner(playerUuid, kind));
    }

    public List<PendingWinner> pending() {
        // Returns a copy, so callers can iterate or modify the result without changing the stored
        // list.
        return new ArrayList<>(pending);
    }

    public void clear() {
        pending.clear();
    }

    /**
     * Clears the list and the music flag, whereas clear leaves the flag as it is.
     */
    public void resetRound() {
        clear();
        victoryMusic = false;
    }

    /** Recorded at round end: true only for a passengers or time win with no independent winner. */
    public void captureVictoryMusic(boolean victoryMusic) {
        this.victoryMusic = victoryMusic;
    }

    public record PendingWinner(UUID playerUuid, String kind) {
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        // Clears first, so loading replaces the current entries instead of appending to them.
        pending.clear();
        victoryMusic = tag.method_10577("victoryMusic");
        class_2499 list = tag.method_10554("pendingWinners", 10);

        // Restores each saved uuid and kind pair in the order writeToNbt stored it.
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            pending.add(new PendingWinner(entry.method_25926("uuid"), entry.method_10558("kind")));
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        class_2499 list = new class_2499();

        for (PendingWinner entry : pending) {
            class_2487 compound = new class_2487();
            compound.method_25927("uuid", entry.playerUuid());
            compound.method_10582("kind", entry.kind());
            list.add(compound);
        }

        tag.method_10566("pendingWinners", list);
        tag.method_10556("victoryMusic", victoryMusic);
    }
}
