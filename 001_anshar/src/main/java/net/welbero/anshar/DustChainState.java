/*
 * Keeps a dust chain's marked players in order, with the source first, plus a queue of players
 * still to kill once triggered. Spreading runs on a tick counter and the killing on a per-kill
 * delay.
 */
package net.welbero.anshar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class DustChainState {
    private final List<UUID> marked = new ArrayList<>();
    private final ArrayDeque<UUID> pending = new ArrayDeque<>();
    private int ticks;
    private int delay;
    private boolean triggered;

    public DustChainState(UUID source) {
        marked.add(Objects.requireNonNull(source));
    }

    public UUID source() { return marked.getFirst(); }

    public List<UUID> marked() { return List.copyOf(marked); }

    public boolean triggered() { return triggered; }

    public boolean finished() { return triggered && pending.isEmpty(); }

    public boolean spreadDue() {
        // ticks advances only while the chain is untriggered, so a spread falls due on every 600th
        // call while fewer than five are marked.
        return !triggered && ++ticks % 600 == 0 && marked.size() < 5;
    }

    public boolean mark(UUID player) {
        if (player == null || triggered || marked.size() >= 5 || marked.contains(player))
            return false;
        marked.add(player);
        return true;
    }

    public boolean trigger(UUID killed) {
        if (triggered || !marked.contains(killed)) return false;
        triggered = true;
        // Everyone marked is queued in mark order, including the player who just died.
        pending.addAll(marked);
        return true;
    }

    public UUID next() {
        // delay starts at 0, so the first call returns a player. After that it is reset to 9, and
        // the next nine calls return null, giving one player every ten calls.
        if (!triggered || pending.isEmpty() || delay-- > 0) return null;
        delay = 9;
        return pending.removeFirst();
    }
}
