/*
 * Gives role logic a per-level view of round state, role assignments and team membership in common
 * Bridge types, obtained through GameBridge.world(level).
 */
package net.welbero.anshar.bridge;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;

/**
 * Common-typed view onto a backend's world game state.
 */
public interface BridgeWorld {

    boolean isRunning();

    BridgeGameStatus gameStatus();

    void setGameStatus(BridgeGameStatus status);

    /**
     * Role lookups come in player and UUID forms, so code that holds only a stored UUID can query
     * the same state.
     */
    BridgeRole getRole(class_1657 player);

    BridgeRole getRole(UUID playerUuid);

    boolean isRole(class_1657 player, BridgeRole role);

    boolean isRole(UUID playerUuid, BridgeRole role);

    Map<UUID, BridgeRole> getRoles();

    void addRole(class_1657 player, BridgeRole role);

    List<UUID> getAllKillerTeamPlayers();

    List<UUID> getAllWithRole(BridgeRole role);

    boolean isInnocent(class_1657 player);

    /** Whether the player may use killer features. */
    boolean canUseKillerFeatures(class_1657 player);
}
