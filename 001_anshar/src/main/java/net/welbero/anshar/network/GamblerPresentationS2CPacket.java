/*
 * Server-to-client snapshot of a gambler session for display: the players, the event that
 * happened, the item and position involved, fault counts, flag bits and each side's visible items.
 * The codec writes the fields in declared order and decodes them in the same order. Every
 * instance, whether built for sending or decoded, then passes through the compact constructor,
 * which rejects bad data with an IllegalArgumentException and clamps the counts.
 */
package net.welbero.anshar.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GamblerPresentationS2CPacket(UUID session, long sequence, class_2960 dimension,
        UUID gambler, UUID opponent, UUID actor, Event event, int item, class_243 center, float yaw, int gamblerFaults,
        int opponentFaults, int maximumFaults, int flags, List<Integer> gamblerItems, List<Integer> opponentItems) implements class_8710 {
    public static final class_8710.class_9154<GamblerPresentationS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("anshar", "gambler_presentation"));
    /**
     * Bit flags combined into the flags field; each is a distinct power of two, so TABLE with
     * PREVIEW is 5, and a receiver tests a flag with a bitwise AND.
     */
    public static final int TABLE = 1;
    public static final int COUNTER = 2;
    public static final int PREVIEW = 4;
    public static final int GAMBLER_CUFFED = 8;
    public static final int OPPONENT_CUFFED = 16;
    public static final int MAX_ITEMS = 8;
    public static final class_9139<class_9129, GamblerPresentationS2CPacket> CODEC = class_9139.method_56438(
            (GamblerPresentationS2CPacket packet, class_9129 buffer) -> {
                buffer.method_10797(packet.session); buffer.method_10791(packet.sequence);
                buffer.method_10812(packet.dimension); buffer.method_10797(packet.gambler);
                buffer.method_10797(packet.opponent); buffer.method_10797(packet.actor); buffer.method_10817(packet.event);
                // The item is written as a single byte, which fits the -1 to 7 range the
                // constructor allows; readByte sign-extends on decode, so -1 comes back as -1.
                buffer.method_52997(packet.item); buffer.method_52940(packet.center.field_1352); buffer.method_52940(packet.center.field_1351);
                buffer.method_52940(packet.center.field_1350); buffer.method_52941(packet.yaw); buffer.method_10804(packet.gamblerFaults);
                buffer.method_10804(packet.opponentFaults); buffer.method_10804(packet.maximumFaults); buffer.method_10804(packet.flags);
                writeItems(buffer, packet.gamblerItems); writeItems(buffer, packet.opponentItems);
            }, b -> new GamblerPresentationS2CPacket(b.method_10790(), b.method_10792(), b.method_10810(),
                    b.method_10790(), b.method_10790(), b.method_10790(), b.method_10818(Event.class), b.readByte(),
                    new class_243(b.readDouble(), b.readDouble(), b.readDouble()), b.readFloat(), b.method_10816(),
                    b.method_10816(), b.method_10816(), b.method_10816(), readItems(b), readItems(b)));

    /**
     * Rejects a negative sequence, an item outside -1..7, and a non-finite position or yaw, then
     * clamps the counts instead of rejecting them. maximumFaults is clamped into 1..20 first, and
     * both fault counts are clamped against that result, so gamblerFaults 30 with maximumFaults 50
     * becomes 20 and 20.
     */
    public GamblerPresentationS2CPacket {
        if (sequence < 0L || item < -1 || item > 7 || !Double.isFinite(center.field_1352) || !Double.isFinite(center.field_1351)
                || !Double.isFinite(center.field_1350) || !Float.isFinite(yaw)) throw new IllegalArgumentException("Invalid gambler presentation");
        maximumFaults = Math.max(1, Math.min(20, maximumFaults)); gamblerFaults = Math.max(0, Math.min(maximumFaults, gamblerFaults));
        opponentFaults = Math.max(0, Math.min(maximumFaults, opponentFaults));
        gamblerItems = boundedItems(gamblerItems); opponentItems = boundedItems(opponentItems);
    }

    /**
     * Throws for more than MAX_ITEMS entries, or for any null or any value outside 0..6; otherwise
     * it returns an unmodifiable copy, so later changes to the caller's list do not reach the
     * record.
     */
    private static List<Integer> boundedItems(List<Integer> items) {
        if (items.size() > MAX_ITEMS || items.stream().anyMatch(i -> i == null || i < 0 || i > 6)) throw new IllegalArgumentException("Invalid public gambler items");
        return List.copyOf(items);
    }

    /** Writes the item count followed by each item, one byte each. */
    private static void writeItems(class_9129 b, List<Integer> items) {
        b.method_52997(items.size()); for (int item : items) b.method_52997(item);
    }

    /**
     * Checks the unsigned count byte against MAX_ITEMS before allocating. Entries are also read
     * unsigned, so a byte of 200 becomes 200 and is then rejected by the constructor's 0..6 check.
     */
    private static List<Integer> readItems(class_9129 buffer) {
        int count = buffer.readUnsignedByte(); if (count > MAX_ITEMS) throw new IllegalArgumentException("Too many public gambler items");
        ArrayList<Integer> result = new ArrayList<>(count);
        for (int index = 0; index < count; index++) result.add((int) buffer.readUnsignedByte());
        return result;
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    /**
     * Event kinds travel as enum ordinals, so inserting or reordering constants changes the
     * meaning of every encoded event.
     */
    public enum Event { SNAPSHOT, START, USE, FIRE, MISFIRE, RELOAD, INSPECT, END,
        PREVIEW_START, PREVIEW_END, INSTINCT_TOGGLE, INSTINCT_RESET, INSTINCT_TEST, STEALTH_ENABLE, STEALTH_DISABLE, STEALTH_RESET, VICTORY }
}
