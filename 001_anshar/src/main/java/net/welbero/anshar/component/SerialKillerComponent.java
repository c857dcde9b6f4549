/*
 * Keeps a serial killer's current target and a separate timed hunt. While the player holds the
 * SERIAL_KILLER role and has not won, serverTick replaces a target that is absent, not innocent,
 * eliminated or the player itself with a random living innocent. setTarget both sets the target
 * and starts the HunterMark hunt, which serverTick counts down and claim spends. matches checks
 * the hunt, not the rolling target.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.HunterMark;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.jetbrains.annotations.NotNull;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SerialKillerComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SerialKillerComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("anshar", "serial_killer"), SerialKillerComponent.class);
    private final class_1657 player;
    public UUID target;
    public boolean won = false;
    /** The hunt MarkHunterService starts with setTarget: 300 ticks, spent by the first claim. */
    private final HunterMark mark = new HunterMark();

    public void reset() {
        // The player's own UUID stands for no target: serverTick treats it as invalid and picks a
        // real one on the next tick. The constructor and readFromNbt use the same placeholder.
        this.target = this.player.method_5667();
        this.won = false;
        this.mark.clear();
        this.sync();
    }
    
    public SerialKillerComponent(class_1657 player) {
        this.player = player;
        this.target = player.method_5667();
    }

    public void sync() {
        KEY.sync(this.player);
    }

    @Override
    public void serverTick() {
        if (this.mark.ticks() > 0) {
            this.mark.tick();
            // The owner's status line counts down in whole seconds.
            if (this.mark.ticks() % 20 == 0) this.sync();
        }
        BridgeWorld gameWorldComponent = AnsharBridge.require().world(this.player.method_37908());
        if (gameWorldComponent.isRole(this.player, AnsharRolesBridge.SERIAL_KILLER) && !this.won) {
            class_1657 currentTarget = this.player.method_37908().method_18470(this.target);
            // Any one of these failures triggers a reroll. With a valid target the branch is
            // skipped, so the target stays fixed until it dies, leaves or stops being innocent.
            if (currentTarget == null || gameWorldComponent.getRole(currentTarget) == null || !gameWorldComponent.getRole(currentTarget).isInnocent() || AnsharBridge.require().isPlayerEliminated(currentTarget) || currentTarget == this.player) {
                List<UUID> innocentPlayers = new ArrayList<>();
                gameWorldComponent.getRoles().forEach((uuid, role) -> {
                    class_1657 targetPlayer = this.player.method_37908().method_18470(uuid);
                    // Candidates leave out the killer and anyone not present in this world or not
                    // alive in survival.
                    if (!uuid.equals(this.player.method_5667()) && role != null && role.isInnocent() && targetPlayer != null && AnsharBridge.require().isPlayerAliveAndSurvival(targetPlayer)) {
                        innocentPlayers.add(uuid);
                    }
                });
                // Shuffling and then taking the first entry picks one candidate uniformly at
                // random. With no candidates the old target is kept, and the check repeats on the
                // next tick.
                Collections.shuffle(innocentPlayers);
                if (!innocentPlayers.isEmpty()) {
                    UUID nextTarget = innocentPlayers.getFirst();
                    // Syncs only when the choice actually changes.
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
        this.mark.start(target);
        this.sync();
    }

    /** Whether target is the player currently hunted. */
    public boolean matches(class_1657 target) {
        return target != null && this.mark.matches(target.method_5667());
    }

    /** Spends the hunt on its victim; false for anyone else or when no hunt runs. */
    public boolean claim(class_1657 victim) {
        if (victim == null || !this.mark.claim(victim.method_5667())) return false;
        this.sync();
        return true;
    }

    public int remainingTicks() {
        return this.mark.ticks();
    }

    @Override
    public void writeToNbt(@NotNull class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_25927("target", this.target);
        // The hunt writes its own keys into the same tag, beside target.
        this.mark.write(tag);
    }

    @Override
    public void readFromNbt(@NotNull class_2487 tag, class_7225.class_7874 registryLookup) {
        this.target = tag.method_10545("target") ? tag.method_25926("target") : this.player.method_5667();
        this.mark.read(tag);
    }
}
