// Stand-in for ProjectJJK's ClientData (not served by any registry): the client's copy of what the server synced, plus the ability-HUD flag.
package net.hadences.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

public final class ClientData {
    /** Whether the ability HUD is shown (the anshar bridge reads and writes it by reflection). */
    public static boolean isUsingAbilityHud;
    /** Per player, the values last synced to that player's client (no network here: they land in this map). */
    public static final Map<class_3222, class_2487> SYNCED = Collections.synchronizedMap(new WeakHashMap<>());

    private ClientData() {}

    /** The client-side copy of that player's synced values. */
    public static class_2487 of(class_3222 player) { return SYNCED.computeIfAbsent(player, p -> new class_2487()); }
}
