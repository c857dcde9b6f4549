/*
 * Records which players from a fixed roster died of plague, and whether at least ninety percent of
 * that roster has. The roster is captured once by initialize. record counts only plague deaths of
 * roster members, and each player at most once. write stores the flag, roster and victims under
 * three keys, and read rebuilds them through restore, which replays the victims through record.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;

/** Tracks plague deaths among the players on the initial roster. */
public final class PlagueProgress {
    /**
     * Insertion-ordered sets, so writeUuids stores players in the order they were added.
     */
    private final Set<UUID> roster = new LinkedHashSet<>();
    private final Set<UUID> victims = new LinkedHashSet<>();
    private boolean initialized;

    public void initialize(Collection<UUID> participants) {
        // Later calls are ignored until reset, so the roster cannot grow mid-game.
        if (initialized) return;
        roster.addAll(participants);
        initialized = true;
    }

    public boolean record(UUID player, boolean plagueDeath) {
        // Non-plague deaths and non-roster players never reach victims.add, and add is false for a
        // repeat, so true means a newly counted victim.
        return plagueDeath && roster.contains(player) && victims.add(player);
    }

    /** Ninety percent of the roster, rounded up. */
    public int goal() { return (int) ((roster.size() * 9L + 9L) / 10L); }
    public int kills() { return victims.size(); }
    /**
     * An empty roster gives goal 0, so complete stays false. Ten players give (90+9)/10 = 9, and
     * eleven give (99+9)/10 = 10.
     */
    public boolean complete() { return goal() > 0 && kills() >= goal(); }
    public boolean initialized() { return initialized; }

    public Set<UUID> roster() { return Set.copyOf(roster); }
    public Set<UUID> victims() { return Set.copyOf(victims); }

    public void reset() { roster.clear(); victims.clear(); initialized = false; }

    public void restore(boolean initializedValue, Collection<UUID> players, Collection<UUID> dead) {
        // Reset first so stored data never merges with current state; an uninitialized save
        // restores nothing.
        reset();
        if (!initializedValue) return;
        initialize(players);
        // Dead entries missing from players are dropped by record.
        for (UUID id : dead) record(id, true);
    }

    public void read(class_2487 tag) {
        restore(tag.method_10577("plagueRosterInitialized"), readUuids(tag, "plagueRoster"), readUuids(tag, "plagueVictims"));
    }
    public void write(class_2487 tag) {
        tag.method_10556("plagueRosterInitialized", initialized);
        tag.method_10566("plagueRoster", writeUuids(roster));
        tag.method_10566("plagueVictims", writeUuids(victims));
    }
    private static List<UUID> readUuids(class_2487 tag, String key) {
        List<UUID> values = new ArrayList<>();
        // 11 is the int array tag type
        for (class_2520 element : tag.method_10554(key, 11)) {
            // Only four-int arrays become UUIDs; other entries are skipped.
            if (element instanceof class_2495 array && array.method_10588().length == 4) values.add(class_2512.method_25930(array));
        }
        return values;
    }
    private static class_2499 writeUuids(Set<UUID> values) {
        class_2499 list = new class_2499();
        for (UUID value : values) list.add(class_2512.method_25929(value));
        return list;
    }
}
