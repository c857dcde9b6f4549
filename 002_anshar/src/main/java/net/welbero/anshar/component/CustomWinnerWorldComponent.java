package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.nbt.NbtList;
import net.minecraft.registry.RegistryWrapper;
import net.minecraft.world.World;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

/**
 * World-level queue of players recorded as winners, with at most one entry per player. It is saved
 * as a list of compounds holding a UUID and a kind string.
 */
public final class CustomWinnerWorldComponent implements Component {
    public static final ComponentKey<CustomWinnerWorldComponent> KEY =
            ComponentRegistry.getOrCreate(AnsharIds.id("custom_winner"), CustomWinnerWorldComponent.class);

    private final World world;
    private final List<PendingWinner> pending = new ArrayList<>();

    public CustomWinnerWorldComponent(World world) {
        this.world = world;
    }

    public void record(UUID playerUuid, String kind) {
        // Any earlier entry for the same player is dropped first. Recording a player again
        // replaces the kind and moves that player to the end of the list.
        pending.removeIf(entry -> entry.playerUuid().equals(playerUuid));
        pending.add(new PendingWinner(playerUuid, kind));
    }

    public List<PendingWinner> pending() {
        // Returns a copy, so callers can iterate or change it without touching the stored queue.
        return new ArrayList<>(pending);
    }

    public void clear() {
        pending.clear();
    }

    public void resetRound() {
        clear();
    }

    public record PendingWinner(UUID playerUuid, String kind) {
    }

    @Override
    public void readFromNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
        pending.clear();
        // 10 is the compound tag type. A missing key, or one holding another type, gives an empty
        // list and so an empty queue.
        NbtList list = tag.getList("pendingWinners", 10);

        for (int i = 0; i < list.size(); i++) {
            NbtCompound entry = list.getCompound(i);
            pending.add(new PendingWinner(entry.getUuid("uuid"), entry.getString("kind")));
        }
    }

    @Override
    public void writeToNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
        NbtList list = new NbtList();

        for (PendingWinner entry : pending) {
            NbtCompound compound = new NbtCompound();
            compound.putUuid("uuid", entry.playerUuid());
            compound.putString("kind", entry.kind());
            list.add(compound);
        }

        tag.put("pendingWinners", list);
    }
}
