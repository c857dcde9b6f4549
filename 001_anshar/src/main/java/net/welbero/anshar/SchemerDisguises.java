/*
 * Saved per-world state that makes an investigated player show a false role. A disguise is kept as
 * a Mask holding a role id and the round number it is valid for. inherit schedules a mask for the
 * next round. beginRound advances the counter, promotes the masks scheduled for the new round and
 * drops stale ones. investigate then reports the masked role, reports civilian for an unmasked
 * schemer, or passes the real role through. read and method_75 round-trip both maps and the
 * counter under the "anshar_schemer_disguises" key.
 */
package net.welbero.anshar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class SchemerDisguises extends class_18 {
    /**
     * A disguise is valid only while round equals the state's current round.
     */
    private record Mask(class_2960 role, long round) {}

    /**
     * Builds a new empty state or loads one through read.
     */
    private static final class_18.class_8645<SchemerDisguises> TYPE = new class_18.class_8645<>(
            SchemerDisguises::new, SchemerDisguises::read, null);

    /**
     * Disguises active in the current round, keyed by player UUID.
     */
    private final Map<UUID, Mask> masks = new HashMap<>();
    /**
     * Disguises scheduled for a later round, moved into masks by beginRound.
     */
    private final Map<UUID, Mask> nextMasks = new HashMap<>();
    private long round;

    public static SchemerDisguises get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, "anshar_schemer_disguises");
    }

    /**
     * Order matters: old masks go first, then scheduled masks for the new round are promoted, then
     * the promoted and older scheduled ones are purged. For example, inherit in round 3 stores
     * round 4; beginRound moves it live in round 4 and removes it in round 5.
     */
    public void beginRound() { round++; masks.values().removeIf(mask -> mask.round() < round);
        nextMasks.forEach((player, mask) -> { if (mask.round() == round) masks.put(player, mask); });
        nextMasks.values().removeIf(mask -> mask.round() <= round);
        method_80(); }

    /**
     * A mask given now takes effect only after the next beginRound, and it replaces any earlier
     * scheduled mask for that player.
     */
    public void inherit(UUID player, class_2960 role) { nextMasks.put(player, new Mask(role, round + 1L)); method_80(); }

    /**
     * Returns the role an investigation should report for target, falling back to actual outside a
     * class_3218 world.
     */
    public static BridgeRole investigate(class_1657 target, BridgeRole actual) {
        if (!(target.method_37908() instanceof class_3218 world)) return actual;
        SchemerDisguises state = get(world);
        Mask mask = state.masks.get(target.method_5667());
        // If the masked role id no longer resolves to a role, the mask is ignored and the schemer
        // check below applies.
        if (mask != null && mask.round() == state.round) {
            BridgeRole fake = AnsharBridge.require().getRole(mask.role());
            if (fake != null) return fake;
        }
        // An unmasked schemer reads as civilian, while everyone else shows their real role.
        if (!IdentityService.isRole(target, "schemer")) return actual;
        return AnsharBridge.require().civilian();
    }

    /**
     * Entries with an unparsable role or a bad UUID key are skipped instead of failing the whole
     * load.
     */
    private static SchemerDisguises read(class_2487 tag, class_7225.class_7874 registries) {
        SchemerDisguises state = new SchemerDisguises();
        state.round = tag.method_10537("round");
        class_2487 entries = tag.method_10562("masks");
        for (String key : entries.method_10541()) {
            try {
                class_2487 entry = entries.method_10562(key);
                class_2960 role = class_2960.method_12829(entry.method_10558("role"));
                if (role == null) continue;
                // Masks saved for a round later than the saved counter are treated as scheduled,
                // not live.
                Mask mask = new Mask(role, entry.method_10537("round"));
                (mask.round() > state.round ? state.nextMasks : state.masks).put(UUID.fromString(key), mask);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Scheduled entries go straight into nextMasks whatever round they carry; beginRound later
        // discards any that are not ahead.
        class_2487 scheduled = tag.method_10562("nextMasks");
        for (String key : scheduled.method_10541()) {
            try {
                class_2487 entry = scheduled.method_10562(key);
                class_2960 role = class_2960.method_12829(entry.method_10558("role"));
                if (role == null) continue;
                state.nextMasks.put(UUID.fromString(key), new Mask(role, entry.method_10537("round")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return state;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        // Writes the counter and both maps, each as a compound keyed by UUID string with a role
        // and a round, the layout read expects.
        tag.method_10544("round", round);
        class_2487 entries = new class_2487();
        masks.forEach((player, mask) -> {
            class_2487 entry = new class_2487();
            entry.method_10582("role", mask.role().toString());
            entry.method_10544("round", mask.round());
            entries.method_10566(player.toString(), entry);
        });
        tag.method_10566("masks", entries);
        class_2487 scheduled = new class_2487();
        nextMasks.forEach((player, mask) -> {
            class_2487 entry = new class_2487();
            entry.method_10582("role", mask.role().toString());
            entry.method_10544("round", mask.round());
            scheduled.method_10566(player.toString(), entry);
        });
        tag.method_10566("nextMasks", scheduled);
        return tag;
    }
}
