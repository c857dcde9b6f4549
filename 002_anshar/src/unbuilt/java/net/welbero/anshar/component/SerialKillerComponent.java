/*
 * Keeps a serial killer's current target, which starts as the player's own UUID. Each server tick,
 * while the player has the serial killer role and has not won, it checks the target. If the target
 * is missing, roleless, not innocent, eliminated, or the player, it picks a random innocent,
 * alive, survival player other than the owner. Target changes are synced, and only the target is
 * saved.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.registry.RegistryWrapper;
import net.minecraft.util.Identifier;

import org.jetbrains.annotations.NotNull;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SerialKillerComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SerialKillerComponent> KEY = ComponentRegistry.getOrCreate(Identifier.of("anshar", "serial_killer"), SerialKillerComponent.class);
    private final PlayerEntity player;
    /**
     * Starts as, and resets to, the owner's UUID, which serverTick replaces whenever a candidate
     * exists.
     */
    public UUID target;
    /**
     * Not saved or loaded, so readFromNbt leaves its current value untouched.
     */
    public boolean won = false;

    public void reset() {
        this.target = this.player.getUuid();
        this.won = false;
        this.sync();
    }

    public SerialKillerComponent(PlayerEntity player) {
        this.player = player;
        target = player.getUuid();
    }

    public void sync() {
        KEY.sync(this.player);
    }

    public void serverTick() {
        BridgeWorld game = AnsharBridge.require().world(this.player.getWorld());
        if (game.isRole(this.player, AnsharRolesBridge.SERIAL_KILLER) && !this.won) {
            PlayerEntity currentTarget = this.player.getWorld().getPlayerByUuid(target);
            // Any one of these conditions makes the current target invalid. The owner's own UUID
            // always fails the last check, which forces a first pick.
            if (currentTarget == null || game.getRole(currentTarget) == null || !game.getRole(currentTarget).isInnocent() || AnsharBridge.require().isPlayerEliminated(currentTarget) || currentTarget == this.player) {
                List<UUID> innocentPlayers = new ArrayList<>();
                game.getRoles().forEach((uuid, role) -> {
                    PlayerEntity player = this.player.getWorld().getPlayerByUuid(uuid);
                    // A candidate must be another player with an innocent role who is present in
                    // this world and alive in survival.
                    if (!uuid.equals(this.player.getUuid()) && role != null && role.isInnocent() && player != null && AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                        innocentPlayers.add(uuid);
                    }
                });

                // Shuffling and then taking the first entry picks a random candidate. With no
                // candidates, the old target is kept even though it is invalid.
                Collections.shuffle(innocentPlayers);

                if (!innocentPlayers.isEmpty()) {
                    UUID nextTarget = innocentPlayers.getFirst();
                    // Syncs only when the chosen UUID differs from the current one, so re-picking
                    // the same player sends nothing.
                    if (!nextTarget.equals(this.target)) {
                        this.target = nextTarget;
                        this.sync();
                    }
                }
            }
        }
    }

    public void setTarget(UUID target) {
        this.target = target;
        this.sync();
    }

    public void writeToNbt(@NotNull NbtCompound tag, RegistryWrapper.@NotNull WrapperLookup registryLookup) {
        // Stores only the target. The won flag is not persisted.
        tag.putUuid("target", this.target);
    }

    public void readFromNbt(@NotNull NbtCompound tag, RegistryWrapper.@NotNull WrapperLookup registryLookup) {
        // A tag without a target key falls back to the owner's UUID, the same placeholder the
        // constructor sets.
        this.target = tag.contains("target") ? tag.getUuid("target") : this.player.getUuid();
    }
}
